/*
 * Implements the persistence service for messages (Mensaje), entities (Entidad) and name/value
 * properties (Propiedad) on top of JPA. Most methods get a fresh EntityManager from getConnection,
 * which builds one shared EntityManagerFactory on first use. Writes run inside a transaction.
 * Reads run a query, then touch lazy collections before the manager is closed, so the detached
 * results can still be walked by the caller. Receiving removes the caller from each message's
 * unread list and deletes non-persistent messages that no one has left to read, while recovering
 * leaves that list untouched. Write methods send failures through cerrar and report them as false
 * or null.
 */
package servidor;

import beans.Entidad;
import beans.Mensaje;
import beans.Propiedad;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.TemporalType;

public class ServicioPersistenciaRMIImpl implements ServicioPersistenciaRMI {

	/**
	 * Name handed to Persistence.createEntityManagerFactory, so it has to match a persistence unit
	 * declared in the JPA configuration, or the first getConnection call fails.
	 */
	private static final String PERSISTENCE_UNIT = "PersistenciaMensajes";
	/**
	 * Only getDisponible and setDisponible read or write this flag; no persistence method here
	 * checks it.
	 */
	private boolean disponible;

	/**
	 * Stays null until the first getConnection call, then one factory is shared by every later
	 * call on this instance.
	 */
	EntityManagerFactory emf = null;

	/**
	 * Synchronized so that two concurrent first calls cannot each build a factory. Each call
	 * returns a new EntityManager, and the caller owns it and must close it.
	 */
	private synchronized EntityManager getConnection() {

		if (emf == null) {
			emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT);
		}

		return emf.createEntityManager();
	}

	// Tras un fallo: deshacemos la transacción que quede abierta y cerramos
	private void cerrar(EntityManager em) {
		// The null check covers a failure inside getConnection before em was assigned, and isOpen
		// skips a manager that is already closed.
		if (em != null && em.isOpen()) {
			// Rollback only when a transaction is still running, for example when persist failed
			// after begin. JPA rejects a rollback on an inactive transaction.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	@Override
	public boolean enviarMensaje(Mensaje mensaje) {
		EntityManager em = null;
		try {
			em = getConnection();
			EntityTransaction tx = em.getTransaction();
			tx.begin();
			em.persist(mensaje);
			tx.commit();
			em.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return false;
		}
	}

	@Override
	public ArrayList<Mensaje> recibirMensajes(Entidad entidad) {
		ArrayList<Mensaje> recibidos = new ArrayList<Mensaje>();

		EntityManager em = getConnection();
		EntityTransaction tx = em.getTransaction();
		tx.begin();

		entidad = em.find(Entidad.class, entidad.getId()); // Volvemos a leerlo
															// porque detach es
															// pasivo y quedan
															// colecciones lazy
															// sin leer y no se
															// pueden recorrer
															// correctamente

		List<Mensaje> results = em.createQuery(
				"SELECT mensaje FROM Mensaje mensaje JOIN mensaje.receptoresPorLeer entidad WHERE entidad = :usr",
				Mensaje.class).setParameter("usr", entidad).getResultList();
		// The query joins receptoresPorLeer, so only messages this entity has not yet read are
		// returned.
		Iterator<Mensaje> ite = results.iterator();
		while (ite.hasNext()) {
			Mensaje mensaje = ite.next();
			// Aseguramos que se leen las propiedades y colecciones
			for (Entidad usuari : mensaje.getReceptores()) {
				// Calling size() forces the lazy collection to load while the manager is still
				// open, so the detached copies can be traversed after em.close().
				usuari.getPropiedades().size();
			}
			for (Entidad usuari : mensaje.getReceptoresPorLeer()) {
				usuari.getPropiedades().size();
			}
			mensaje.getPropiedades().size();

			recibidos.add(mensaje);

			// Quitamos el receptor de la lista sin leer

			List<Entidad> receptoresPorLeer = mensaje.getReceptoresPorLeer();
			// The entity and the list elements come from the same persistence context, so they are
			// the same managed instance and remove finds it.
			receptoresPorLeer.remove(entidad);
			mensaje.setReceptoresPorLeer(receptoresPorLeer);

			// Example: a non-persistent message with unread receivers [A, B]. When A receives it,
			// the list becomes [B] and the message stays. When B receives it, the list is empty
			// and the message is deleted at commit, though it is still returned to B.
			if (!mensaje.isPersitente() && mensaje.getReceptoresPorLeer().size() == 0) {
				em.remove(mensaje);
			}

		}

		tx.commit();
		em.close();
		return recibidos;
	}

	@Override
	public ArrayList<Mensaje> recibirMensajes(Entidad entidad, ArrayList<String> propiedades, ArrayList<String> valores,
			boolean or) {
		List<Mensaje> results = null;
		ArrayList<Mensaje> recibidos = new ArrayList<Mensaje>();

		EntityManager em = getConnection();
		EntityTransaction tx = em.getTransaction();
		tx.begin();

		entidad = em.find(Entidad.class, entidad.getId()); // Volvemos a leerlo
															// porque detach es
															// pasivo y quedan
															// colecciones lazy
															// sin leer y no se
															// pueden recorrer
															// correctamente

		results = em.createQuery(
				"SELECT mensaje FROM Mensaje mensaje join mensaje.receptoresPorLeer entidad WHERE entidad = :usr",
				Mensaje.class).setParameter("usr", entidad).getResultList();

		Iterator<Mensaje> ite = results.iterator();
		while (ite.hasNext()) {
			Mensaje mensaje = ite.next();
			// Aseguramos que se leen las propiedades y colecciones
			for (Entidad usuari : mensaje.getReceptores()) {
				usuari.getPropiedades().size();
			}
			for (Entidad usuari : mensaje.getReceptoresPorLeer()) {
				usuari.getPropiedades().size();
			}
			mensaje.getPropiedades().size();

			// Example: the message has color=red and size=L, with the filter names [color, size]
			// and values [red, M]. In AND mode size fails and the message is rejected. In OR mode
			// color matches and it is accepted. With an empty filter, AND accepts every message
			// and OR accepts none.
			boolean verificaProps = false;
			List<Propiedad> props = mensaje.getPropiedades();
			// Verificamos las condiciones AND u OR
			if (!or) { // Queremos comprobar que estan todas las propiedades.
						// Todos los nombres y valores
				verificaProps = true;
				for (int i = 0; i < propiedades.size(); i++) { // Para cada
																// verificacion,
																// buscamos en
																// las props
																// del mensaje
					boolean encontrado = false;
					for (Propiedad prop : props) {
						// A property counts as a match only when both name and value are equal. A
						// matching name with a different value keeps the search going.
						if (prop.getNombre().equals(propiedades.get(i))) {
							if (prop.getValor().equals(valores.get(i))) {
								encontrado = true;
								break;
							}
						}
					}
					;
					if (!encontrado) { // Ya no podemos aceptar el mensaje
										// porque no verifica uno de los props
						verificaProps = false;
						// In AND mode, the first filter entry with no matching property decides
						// the result, so the remaining entries are not checked.
						break;
					}
				}
			} else { // Condicion OR. Si al menos verifica una, continuamos
						// enviando el mensaje
				boolean encontrado = false;
				for (int i = 0; i < propiedades.size(); i++) { // Para cada
																// verificacion,
																// buscamos en
																// las props
																// del mensaje
					for (Propiedad prop : props) {
						if (prop.getNombre().equals(propiedades.get(i))) {
							if (prop.getValor().equals(valores.get(i))) {
								encontrado = true;
								break;
							}
						}
					}
					;
					if (encontrado) { // Salimos rápido sino proseguimos
										// buscando
						break;
					}
				}
				// Stays false if the loop ran to the end without a hit, including when propiedades
				// is empty.
				verificaProps = encontrado; // Si uno verifica, verificaProps
											// será true
			}

			if (verificaProps) {
				recibidos.add(mensaje);

				// Quitamos el receptor de la lista sin leer
				mensaje.getReceptoresPorLeer().remove(entidad);

				// Same deletion rule as the unfiltered receive: a non-persistent message is
				// removed once its unread list is empty.
				if (!mensaje.isPersitente() && mensaje.getReceptoresPorLeer().size() == 0) {
					em.remove(mensaje);
				}
			}
		}

		tx.commit();
		em.close();

		return recibidos;
	}

	@Override
	public Entidad registrarEntidad(Entidad entidad) {
		Entidad entidadRegistrada;
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			em.persist(entidad);
			tx.commit();
			em.close();

			entidadRegistrada = entidad;

		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			entidadRegistrada = null;
		}
		return entidadRegistrada;
	}

	@Override
	public boolean borrarEntidad(Entidad entidad) {
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();

			entidad = em.find(Entidad.class, entidad.getId());
			em.remove(entidad);

			tx.commit();
			em.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return false;
		}
	}

	@Override
	public Entidad modificarEntidad(Entidad entidad) {
		Entidad entidadModificada;
		EntityManager em = null;
		try {
			em = getConnection();
			EntityTransaction tx = em.getTransaction();
			tx.begin();
			em.merge(entidad);
			tx.commit();
			em.close();
			entidadModificada = entidad;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			entidadModificada = null;
		}
		return entidadModificada;
	}

	@Override
	public boolean getDisponible() {

		return disponible;
	}

	@Override
	public void setDisponible(boolean disponible) {

		this.disponible = disponible;
	}

	@Override
	public ArrayList<Mensaje> recuperarMensajes(Entidad entidad) throws RemoteException {
		ArrayList<Mensaje> recibidos = new ArrayList<Mensaje>();
		EntityManager em = getConnection();
		entidad = em.find(Entidad.class, entidad.getId()); // Volvemos a leerlo
		// porque detach es pasivo y quedan colecciones lazy sin leer y no se
		// pueden recorrer correctamente

		List<Mensaje> results = em
				.createQuery(
						"SELECT mensaje FROM Mensaje mensaje join mensaje.receptores entidad WHERE entidad = :usr",
						Mensaje.class)
				.setParameter("usr", entidad).getResultList();
		Iterator<Mensaje> ite = results.iterator();
		while (ite.hasNext()) {
			Mensaje mensaje = ite.next();
			// Aseguramos que se leen las propiedades y colecciones
			for (Entidad usuari : mensaje.getReceptores()) {
				usuari.getPropiedades().size();
			}
			for (Entidad usuari : mensaje.getReceptoresPorLeer()) {
				usuari.getPropiedades().size();
			}
			mensaje.getPropiedades().size();
			recibidos.add(mensaje);
		}
		em.close();
		return recibidos;
	}

	@Override
	public ArrayList<Mensaje> recuperarMensajes(Entidad entidad, Date ini, Date fin) {
		ArrayList<Mensaje> recibidos = new ArrayList<Mensaje>();
		EntityManager em = getConnection();
		entidad = em.find(Entidad.class, entidad.getId());
		// Volvemos a leerlo
		// porque detach es pasivo y quedan colecciones lazy sin leer y no se
		// pueden recorrer correctamente

		List<Mensaje> results = em
				.createQuery(
						"SELECT mensaje FROM Mensaje mensaje join mensaje.receptores entidad WHERE entidad = :usr AND mensaje.fecha between :ini AND :fin",
						Mensaje.class)
				.setParameter("usr", entidad).setParameter("ini", ini, TemporalType.DATE)
				.setParameter("fin", fin, TemporalType.DATE).getResultList();
		Iterator<Mensaje> ite = results.iterator();
		while (ite.hasNext()) {
			Mensaje mensaje = ite.next();
			// Aseguramos que se leen las propiedades y colecciones
			for (Entidad usuari : mensaje.getReceptores()) {
				usuari.getPropiedades().size();
			}
			for (Entidad usuari : mensaje.getReceptoresPorLeer()) {
				usuari.getPropiedades().size();
			}
			mensaje.getPropiedades().size();
			recibidos.add(mensaje);
		}

		em.close();
		return recibidos;
	}

	@Override
	public ArrayList<Mensaje> recuperarMensajes(Entidad entidad, ArrayList<String> propiedades,
			ArrayList<String> valores, boolean or) {
		List<Mensaje> results = null;
		ArrayList<Mensaje> recibidos = new ArrayList<Mensaje>();

		EntityManager em = getConnection();
		entidad = em.find(Entidad.class, entidad.getId());
		// Volvemos a leerlo
		// porque detach es pasivo y quedan colecciones lazy sin leer y no se
		// pueden recorrer correctamente

		results = em
				.createQuery(
						"SELECT mensaje FROM Mensaje mensaje join mensaje.receptores entidad WHERE entidad = :usr",
						Mensaje.class)
				.setParameter("usr", entidad).getResultList();
		// Buscamos también en receptores ya leídos

		Iterator<Mensaje> ite = results.iterator();
		while (ite.hasNext()) {
			Mensaje mensaje = ite.next();
			// Aseguramos que se leen las propiedades y colecciones
			for (Entidad usuari : mensaje.getReceptores()) {
				usuari.getPropiedades().size();
			}
			for (Entidad usuari : mensaje.getReceptoresPorLeer()) {
				usuari.getPropiedades().size();
			}
			mensaje.getPropiedades().size();

			boolean verificaProps = false;
			List<Propiedad> props = mensaje.getPropiedades();
			// Verificamos las condiciones AND u OR
			if (!or) { // Queremos comprobar que estan todas las propiedades.
						// Todos los nombres y valores
				verificaProps = true;
				for (int i = 0; i < propiedades.size(); i++) { // Para cada
																// verificacion,
																// buscamos en
																// las props
																// del mensaje
					boolean encontrado = false;
					for (Propiedad prop : props) {
						if (prop.getNombre().equals(propiedades.get(i))) {
							if (prop.getValor().equals(valores.get(i))) {
								encontrado = true;
								break;
							}
						}
					}
					;
					if (!encontrado) { // Ya no podemos aceptar el mensaje
										// porque no verifica uno de los props
						verificaProps = false;
						break;
					}
				}
			} else { // Condicion OR. Si al menos verifica una, continuamos
						// enviando el mensaje
				boolean encontrado = false;
				for (int i = 0; i < propiedades.size(); i++) { // Para cada
																// verificacion,
																// buscamos en
																// las props
																// del mensaje
					for (Propiedad prop : props) {
						if (prop.getNombre().equals(propiedades.get(i))) {
							if (prop.getValor().equals(valores.get(i))) {
								encontrado = true;
								break;
							}
						}
					}
					;
					if (encontrado) { // Salimos rápido sino proseguimos
										// buscando
						break;
					}
				}
				verificaProps = encontrado; // Si uno verifica, verificaProps
											// será true
			}

			// Matching messages are only collected; the receiver stays in receptoresPorLeer,
			// unlike in recibirMensajes.
			if (verificaProps) {
				recibidos.add(mensaje);
				// NO QUITAMOS EL RECEPTOR
			}
		}
		em.close();
		return recibidos;
	}

	@Override
	public Entidad recuperarEntidad(Integer id) throws RemoteException {
		EntityManager em = getConnection();
		Entidad entidad = em.find(Entidad.class, id);
		if (entidad == null) { // No existe
			em.close();
			return null;
		}
		entidad.getPropiedades().size();
		em.close();
		return entidad;
	}

	@Override
	public ArrayList<Entidad> recuperarEntidades() throws RemoteException {
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		EntityManager em = getConnection();
		// Loads every entity and forces each property list to load, so the detached results are
		// complete.
		List<Entidad> results = em.createQuery("SELECT entidad FROM Entidad entidad", Entidad.class).getResultList();
		for (Entidad entidad : results) {
			entidad.getPropiedades().size();
			entidades.add(entidad);
		}
		em.close();
		return entidades;
	}

	@Override
	public ArrayList<Entidad> recuperarEntidades(String nombre) throws RemoteException {
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		EntityManager em = getConnection();
		// Exact equality on nombre, so only entities whose name matches exactly are returned.
		List<Entidad> results = em.createQuery("SELECT entidad FROM Entidad entidad WHERE entidad.nombre = :nombre",
				Entidad.class).setParameter("nombre", nombre).getResultList();
		for (Entidad entidad : results) {
			entidad.getPropiedades().size();
			entidades.add(entidad);
		}
		em.close();
		return entidades;
	}

	@Override
	public Mensaje recuperarMensaje(Integer id) throws RemoteException {
		EntityManager em = getConnection();
		Mensaje mensaje = em.find(Mensaje.class, id);
		if (mensaje == null) { // No existe
			em.close();
			return null;
		}
		for (Entidad entidad : mensaje.getReceptores()) {
			entidad.getPropiedades().size();
		}
		for (Entidad entidad : mensaje.getReceptoresPorLeer()) {
			entidad.getPropiedades().size();
		}
		mensaje.getPropiedades().size();
		em.close();
		return mensaje;
	}

	@Override
	public ArrayList<Mensaje> recuperarMensajesConTexto(String texto) throws RemoteException {
		ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
		EntityManager em = getConnection();
		List<Mensaje> results = em.createQuery("SELECT mensaje FROM Mensaje mensaje WHERE mensaje.texto LIKE :texto",
				Mensaje.class).setParameter("texto", "%" + texto + "%").getResultList();
		for (Mensaje mensaje : results) {
			for (Entidad entidad : mensaje.getReceptores()) {
				entidad.getPropiedades().size();
			}
			for (Entidad entidad : mensaje.getReceptoresPorLeer()) {
				entidad.getPropiedades().size();
			}
			mensaje.getPropiedades().size();
			mensajes.add(mensaje);
		}
		em.close();
		return mensajes;
	}

	@Override
	public ArrayList<Mensaje> recuperarMensajes(String propiedad, String valor) throws RemoteException {
		ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
		EntityManager em = getConnection();
		List<Mensaje> results = em.createQuery("SELECT mensaje FROM Mensaje mensaje", Mensaje.class).getResultList();
		for (Mensaje mensaje : results) {
			// Aseguramos que se leen las propiedades y colecciones
			for (Entidad entidad : mensaje.getReceptores()) {
				entidad.getPropiedades().size();
			}
			for (Entidad entidad : mensaje.getReceptoresPorLeer()) {
				entidad.getPropiedades().size();
			}
			mensaje.getPropiedades().size();

			for (Propiedad prop : mensaje.getPropiedades()) {
				if (prop.getNombre().equals(propiedad)) {
					if (prop.getValor().equals(valor)) {
						mensajes.add(mensaje);
						break;
					}
				}
			}
		}
		em.close();
		return mensajes;
	}

	@Override
	public ArrayList<Mensaje> recuperarMensajesConPropiedad(String propiedad) throws RemoteException {
		ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
		EntityManager em = getConnection();
		List<Mensaje> results = em.createQuery("SELECT mensaje FROM Mensaje mensaje", Mensaje.class).getResultList();
		for (Mensaje mensaje : results) {
			for (Propiedad prop : mensaje.getPropiedades()) {
				if (prop.getNombre().equals(propiedad)) {
					// Asegurar props y listas lazy
					for (Entidad entidad : mensaje.getReceptores()) {
						entidad.getPropiedades().size();
					}
					for (Entidad entidad : mensaje.getReceptoresPorLeer()) {
						entidad.getPropiedades().size();
					}
					mensaje.getPropiedades().size();
					mensajes.add(mensaje);
					break;
				}
			}
		}
		em.close();
		return mensajes;
	}

	@Override
	public Mensaje modificarMensaje(Mensaje mensaje) throws RemoteException {
		Mensaje mensajeModificado;
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			em.merge(mensaje);
			tx.commit();

			em.close();
			mensajeModificado = mensaje;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			mensajeModificado = null;
		}
		return mensajeModificado;
	}

	@Override
	public Propiedad modificarPropiedad(Propiedad propiedad) throws RemoteException {
		Propiedad propiedadModificada;
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			em.merge(propiedad);
			tx.commit();

			em.close();
			propiedadModificada = propiedad;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			propiedadModificada = null;
		}
		return propiedadModificada;
	}

	@Override
	public boolean anadirPropiedadEntidad(Entidad entidad, String nombre, String valor) throws RemoteException {
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			// Reloads by id so the property list belongs to a managed entity and the change is
			// tracked. If the id does not exist, the following call fails and the method returns
			// false.
			entidad = em.find(Entidad.class, entidad.getId());
			entidad.getPropiedades().size();

			Propiedad propiedad = new Propiedad();
			propiedad.setNombre(nombre);
			propiedad.setValor(valor);
			em.persist(propiedad);

			List<Propiedad> propiedades = entidad.getPropiedades();
			propiedades.add(propiedad);
			entidad.setPropiedades(propiedades);

			tx.commit();
			em.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return false;
		}
	}

	@Override
	public boolean eliminarPropiedadEntidad(Entidad entidad, String nombre) throws RemoteException {
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			entidad = em.find(Entidad.class, entidad.getId());
			entidad.getPropiedades().size();

			List<Propiedad> props = new ArrayList<Propiedad>();
			for (Propiedad prop : entidad.getPropiedades()) {
				if (!prop.getNombre().equals(nombre)) {
					props.add(prop);
				} else {
					em.remove(prop);
				}
			}

			entidad.setPropiedades(props);

			tx.commit();
			em.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return false;
		}
	}

	@Override
	public boolean anadirPropiedadMensaje(Mensaje mensaje, String nombre, String valor) throws RemoteException {
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			mensaje = em.find(Mensaje.class, mensaje.getId());
			mensaje.getPropiedades().size();

			Propiedad propiedad = new Propiedad();
			propiedad.setNombre(nombre);
			propiedad.setValor(valor);
			em.persist(propiedad);

			List<Propiedad> propiedades = mensaje.getPropiedades();
			propiedades.add(propiedad);
			mensaje.setPropiedades(propiedades);

			tx.commit();
			em.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return false;
		}
	}

	@Override
	public boolean eliminarPropiedadMensaje(Mensaje mensaje, String nombre) throws RemoteException {
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			mensaje = em.find(Mensaje.class, mensaje.getId());
			mensaje.getPropiedades().size();

			List<Propiedad> props = new ArrayList<Propiedad>();
			for (Propiedad prop : mensaje.getPropiedades()) {
				if (!prop.getNombre().equals(nombre)) {
					props.add(prop);
				} else {
					em.remove(prop);
				}
			}

			mensaje.setPropiedades(props);

			tx.commit();
			em.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return false;
		}
	}

	@Override
	public String recuperarPropiedadEntidad(Entidad entidad, String nombre) throws RemoteException {

		String valor = null;
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			entidad = em.find(Entidad.class, entidad.getId());
			entidad.getPropiedades().size();

			for (Propiedad prop : entidad.getPropiedades()) {
				if (prop.getNombre().equals(nombre)) {
					valor = prop.getValor();
					break;
				}
			}

			tx.commit();
			em.close();
			return valor;

		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return null;
		}
	}

	@Override
	public String recuperarPropiedadMensaje(Mensaje mensaje, String nombre) throws RemoteException {
		String valor = null;
		EntityManager em = null;
		try {
			em = getConnection();

			EntityTransaction tx = em.getTransaction();
			tx.begin();
			mensaje = em.find(Mensaje.class, mensaje.getId());
			mensaje.getPropiedades().size();

			for (Propiedad prop : mensaje.getPropiedades()) {
				if (prop.getNombre().equals(nombre)) {
					valor = prop.getValor();
					break;
				}
			}

			tx.commit();
			em.close();
			return valor;

		} catch (Exception e) {
			e.printStackTrace();
			cerrar(em);
			return null;
		}
	}
}
