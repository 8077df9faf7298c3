/*
 * Integration tests that start an RMI registry on port 1099 inside the test JVM, export and bind
 * the factory as the server would, then look it up as a client and open one service stub shared by
 * every test. Each test builds its own entities and messages through the helpers, with nanoTime
 * suffixes, so searches by name or text match only that test's rows even though all tests write to
 * the same store. The helpers register or send through the service and hand back the server's
 * stored copy, because only that copy carries the generated ids.
 */
package servidor;

import static org.junit.jupiter.api.Assertions.*;

import beans.Entidad;
import beans.Mensaje;
import beans.Propiedad;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Cada prueba crea sus propias entidades y mensajes con nombres únicos
public class ServicioPersistenciaRMITest {

	/**
	 * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000, kept as long so sums with
	 * Date.getTime() stay in long arithmetic.
	 */
	private static final long DIA = 24L * 3600 * 1000;
	private static FactoriaServicioPersistenciaRMI factoria;
	private static ServicioPersistenciaRMI servicio;

	@BeforeAll
	static void arrancar() throws Exception {
		// Como el main del servidor: registro, factoría exportada y registrada por su nombre
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// createRegistry throws if port 1099 is already taken on this machine, so the whole class
		// fails to start in that case.
		LocateRegistry.createRegistry(1099);
		FactoriaServicioPersistenciaRMI fsm = new FactoriaServicioPersistenciaRMIImpl();
		// The factory must be exported before rebind, so that the registry receives a stub that
		// forwards calls to it.
		UnicastRemoteObject.exportObject(fsm, 0);
		Registry registro = LocateRegistry.getRegistry("127.0.0.1", 1099);
		registro.rebind("FactoriaServicioPersistencia", fsm);
		// Y como un cliente: buscamos la factoría y abrimos un servicio
		factoria = (FactoriaServicioPersistenciaRMI) registro.lookup("FactoriaServicioPersistencia");
		// Every test shares this stub; the server-side service it reaches is created once for the
		// class.
		servicio = factoria.crearServicioPersistencia();
	}

	/**
	 * Appends System.nanoTime(), so for example "ana" becomes "ana-" followed by the current
	 * nanosecond count, which keeps names and texts distinct between calls.
	 */
	private static String unico(String nombre) {
		return nombre + "-" + System.nanoTime();
	}

	private static Propiedad propiedad(String nombre, String valor) {
		Propiedad propiedad = new Propiedad();
		propiedad.setNombre(nombre);
		propiedad.setValor(valor);
		return propiedad;
	}

	/**
	 * Registers through the remote service and returns the server's copy, whose id is set; the
	 * local object is not updated because RMI passes it by value.
	 */
	private static Entidad entidad(String nombre, Propiedad... propiedades) throws Exception {
		Entidad entidad = new Entidad();
		entidad.setNombre(nombre);
		// The varargs array is wrapped in a new ArrayList so that the entity holds a list it can
		// grow.
		entidad.setPropiedades(new ArrayList<Propiedad>(Arrays.asList(propiedades)));
		return servicio.registrarEntidad(entidad);
	}

	// Envía el mensaje a los receptores y lo devuelve leído del servidor
	private static Mensaje enviar(boolean persistente, Date fecha, List<Entidad> receptores, Propiedad... propiedades)
			throws Exception {
		Mensaje mensaje = new Mensaje();
		mensaje.setTexto(unico("texto"));
		mensaje.setFecha(fecha);
		mensaje.setPersitente(persistente);
		// Both lists start with the same receptors, so each of them must still read the message.
		mensaje.setReceptores(new ArrayList<Entidad>(receptores));
		// A second copy, so that the two relations never share one list object.
		mensaje.setReceptoresPorLeer(new ArrayList<Entidad>(receptores));
		mensaje.setPropiedades(new ArrayList<Propiedad>(Arrays.asList(propiedades)));
		assertTrue(servicio.enviarMensaje(mensaje));
		// enviarMensaje returns only a boolean, so the stored message with its id is found again
		// by its unique text; get(0) relies on that text matching exactly one message.
		return servicio.recuperarMensajesConTexto(mensaje.getTexto()).get(0);
	}

	private static ArrayList<String> lista(String... valores) {
		return new ArrayList<String>(Arrays.asList(valores));
	}

	@Test
	void registraYRecuperaEntidadConPropiedades() throws Exception {
		Entidad entidad = entidad(unico("ana"), propiedad("rol", "admin"));
		assertNotNull(entidad.getId());
		Entidad leida = servicio.recuperarEntidad(entidad.getId());
		assertEquals(entidad.getNombre(), leida.getNombre());
		// Checks that the cascade stored the property along with the entity.
		assertEquals("admin", leida.getPropiedades().get(0).getValor());
	}

	@Test
	void laFactoriaDaACadaClienteUnServicioQueFunciona() throws Exception {
		// A second service from the same factory sees data written through the first, so the
		// services share one store.
		ServicioPersistenciaRMI otro = factoria.crearServicioPersistencia();
		Entidad entidad = entidad(unico("berta"));
		assertEquals(entidad.getNombre(), otro.recuperarEntidad(entidad.getId()).getNombre());
	}

	@Test
	void recuperaEntidadesTodasYPorNombre() throws Exception {
		String nombre = unico("carlos");
		Entidad primera = entidad(nombre, propiedad("zona", "norte"));
		entidad(nombre);
		ArrayList<Entidad> porNombre = servicio.recuperarEntidades(nombre);
		assertEquals(2, porNombre.size());
		// Only the first entity has a property, so this assertion relies on the results coming
		// back in registration order.
		assertEquals("norte", porNombre.get(0).getPropiedades().get(0).getValor());
		assertTrue(servicio.recuperarEntidades().stream().anyMatch(e -> e.getId().equals(primera.getId())));
	}

	@Test
	void modificaEntidad() throws Exception {
		Entidad entidad = entidad(unico("dora"));
		entidad.setNombre(unico("dorotea"));
		servicio.modificarEntidad(entidad);
		assertEquals(entidad.getNombre(), servicio.recuperarEntidad(entidad.getId()).getNombre());
	}

	@Test
	void borraEntidadYNoBorraLaQueNoExiste() throws Exception {
		Entidad entidad = entidad(unico("elena"), propiedad("rol", "x"));
		// A successful delete must also remove the entity, so a later search by its unique name
		// returns nothing.
		assertTrue(servicio.borrarEntidad(entidad));
		assertTrue(servicio.recuperarEntidades(entidad.getNombre()).isEmpty());
		// Deleting an entity that no longer exists returns false instead of throwing.
		assertFalse(servicio.borrarEntidad(entidad));
		// Un fallo no deja su conexión ocupada: tras más fallos que conexiones, el servicio sigue sirviendo
		for (int i = 0; i < 20; i++) {
			servicio.borrarEntidad(entidad);
		}
		assertNotNull(entidad(unico("elena")));
	}

	@Test
	void anadeRecuperaYEliminaPropiedadDeEntidad() throws Exception {
		Entidad entidad = entidad(unico("fede"));
		assertTrue(servicio.anadirPropiedadEntidad(entidad, "color", "azul"));
		assertEquals("azul", servicio.recuperarPropiedadEntidad(entidad, "color"));
		// An unknown property name yields null rather than an exception.
		assertNull(servicio.recuperarPropiedadEntidad(entidad, "talla"));
		assertTrue(servicio.eliminarPropiedadEntidad(entidad, "color"));
		assertNull(servicio.recuperarPropiedadEntidad(entidad, "color"));
	}

	@Test
	void enviaMensajeConTodosSusDatos() throws Exception {
		Entidad receptor = entidad(unico("gema"));
		Mensaje mensaje = enviar(true, new Date(), Arrays.asList(receptor), propiedad("tipo", "aviso"));
		assertNotNull(mensaje.getFecha());
		assertTrue(mensaje.isPersitente());
		assertEquals(receptor.getId(), mensaje.getReceptores().get(0).getId());
		assertEquals(receptor.getId(), mensaje.getReceptoresPorLeer().get(0).getId());
		assertEquals("aviso", mensaje.getPropiedades().get(0).getValor());
	}

	@Test
	void recibeCadaMensajeUnaVezYBorraLosNoPersistentesAlLeerlosTodos() throws Exception {
		Entidad uno = entidad(unico("hugo"));
		Entidad dos = entidad(unico("ines"));
		Mensaje persistente = enviar(true, new Date(), Arrays.asList(uno));
		// volatil goes to both uno and dos, so uno's read leaves it stored with dos still pending.
		Mensaje volatil = enviar(false, new Date(), Arrays.asList(uno, dos));
		ArrayList<Mensaje> recibidos = servicio.recibirMensajes(uno);
		assertEquals(2, recibidos.size());
		// A second receive finds nothing, because the first one removed uno from both messages'
		// pending lists.
		assertTrue(servicio.recibirMensajes(uno).isEmpty());
		// El persistente queda; el otro solo hasta que lo lee el último receptor
		assertTrue(servicio.recuperarMensaje(persistente.getId()).getReceptoresPorLeer().isEmpty());
		assertEquals(1, servicio.recuperarMensajesConTexto(volatil.getTexto()).size());
		// Reading by dos, the last pending receptor, is what removes the non-persistent message.
		assertEquals(1, servicio.recibirMensajes(dos).size());
		assertTrue(servicio.recuperarMensajesConTexto(volatil.getTexto()).isEmpty());
		assertEquals(1, servicio.recuperarMensajesConTexto(persistente.getTexto()).size());
	}

	@Test
	void recibeSoloLosMensajesQueCumplenLasPropiedades() throws Exception {
		Entidad receptor = entidad(unico("juan"));
		Mensaje mensaje = enviar(true, new Date(), Arrays.asList(receptor), propiedad("tipo", "aviso"),
				propiedad("prioridad", "alta"));
		// Sin ninguna no pasa con OR; falla una de dos: no pasa con AND y sigue sin leer; pasa con OR
		assertTrue(servicio.recibirMensajes(receptor, lista("tipo"), lista("otro"), true).isEmpty());
		// With AND, the prioridad pair (baja against the stored alta) fails, so nothing is
		// delivered.
		assertTrue(servicio.recibirMensajes(receptor, lista("tipo", "prioridad"), lista("aviso", "baja"), false)
				.isEmpty());
		// The failed filter left the receptor pending, so the later OR call can still deliver the
		// message.
		assertEquals(1, servicio.recuperarMensaje(mensaje.getId()).getReceptoresPorLeer().size());
		assertEquals(1,
				servicio.recibirMensajes(receptor, lista("tipo", "prioridad"), lista("aviso", "baja"), true).size());
		// Delivery through the OR filter marks the message read, just as an unfiltered receive
		// would.
		assertTrue(servicio.recuperarMensaje(mensaje.getId()).getReceptoresPorLeer().isEmpty());
	}

	@Test
	void recibeConTodasLasPropiedades() throws Exception {
		Entidad receptor = entidad(unico("karen"));
		enviar(true, new Date(), Arrays.asList(receptor), propiedad("tipo", "aviso"), propiedad("prioridad", "alta"));
		assertEquals(1,
				servicio.recibirMensajes(receptor, lista("tipo", "prioridad"), lista("aviso", "alta"), false).size());
		// The AND filter already delivered the only message, so nothing is left pending.
		assertTrue(servicio.recibirMensajes(receptor).isEmpty());
	}

	@Test
	void recuperaElHistorialSinMarcarLeido() throws Exception {
		Entidad receptor = entidad(unico("luis"));
		Mensaje mensaje = enviar(true, new Date(), Arrays.asList(receptor), propiedad("tipo", "aviso"));
		assertEquals(1, servicio.recuperarMensajes(receptor).size());
		// Reading history left the receptor on the pending list.
		assertEquals(1, servicio.recuperarMensaje(mensaje.getId()).getReceptoresPorLeer().size());
	}

	@Test
	void recuperaElHistorialPorFechas() throws Exception {
		Entidad receptor = entidad(unico("marta"));
		Date hoy = new Date();
		Mensaje dentro = enviar(true, hoy, Arrays.asList(receptor));
		// Dated 10 × 86,400,000 ms before hoy, so outside the window from hoy − DIA to hoy + DIA
		// built below.
		enviar(true, new Date(hoy.getTime() - 10 * DIA), Arrays.asList(receptor));
		ArrayList<Mensaje> mensajes = servicio.recuperarMensajes(receptor, new Date(hoy.getTime() - DIA),
				new Date(hoy.getTime() + DIA));
		// Only the message dated hoy lies inside the two-day window.
		assertEquals(1, mensajes.size());
		assertEquals(dentro.getId(), mensajes.get(0).getId());
	}

	@Test
	void recuperaElHistorialPorPropiedadesConAndYOr() throws Exception {
		Entidad receptor = entidad(unico("nora"));
		enviar(true, new Date(), Arrays.asList(receptor), propiedad("tipo", "aviso"), propiedad("prioridad", "alta"));
		assertEquals(1,
				servicio.recuperarMensajes(receptor, lista("tipo", "prioridad"), lista("aviso", "alta"), false).size());
		assertTrue(servicio.recuperarMensajes(receptor, lista("tipo", "prioridad"), lista("aviso", "baja"), false)
				.isEmpty());
		assertEquals(1,
				servicio.recuperarMensajes(receptor, lista("tipo", "prioridad"), lista("aviso", "baja"), true).size());
		// OR still needs at least one pair to match: tipo is stored as aviso, not otro.
		assertTrue(servicio.recuperarMensajes(receptor, lista("tipo"), lista("otro"), true).isEmpty());
	}

	@Test
	void buscaMensajesPorIdTextoYPropiedad() throws Exception {
		String valor = unico("valor");
		// The unique value is used both as a property value and as a property name, so each search
		// below can match only this message.
		Mensaje mensaje = enviar(true, new Date(), Arrays.asList(entidad(unico("olga"))), propiedad("clave", valor),
				propiedad(valor, "x"));
		assertEquals(mensaje.getTexto(), servicio.recuperarMensaje(mensaje.getId()).getTexto());
		assertEquals(mensaje.getId(), servicio.recuperarMensajes("clave", valor).get(0).getId());
		// Checks the search returns the message exactly once, not once per matching row.
		assertEquals(1, servicio.recuperarMensajes("clave", valor).size());
		assertEquals(mensaje.getId(), servicio.recuperarMensajesConPropiedad(valor).get(0).getId());
		assertEquals(1, servicio.recuperarMensajesConPropiedad(valor).size());
	}

	@Test
	void modificaMensajeYPropiedad() throws Exception {
		Mensaje mensaje = enviar(true, new Date(), Arrays.asList(entidad(unico("pablo"))), propiedad("tipo", "aviso"));
		mensaje.setTexto(unico("nuevo"));
		// The return value is ignored; the check below reads the message back by id.
		servicio.modificarMensaje(mensaje);
		// Taken from the message that enviar read back from the server, so this Propiedad carries
		// its database id for modificarPropiedad.
		Propiedad propiedad = mensaje.getPropiedades().get(0);
		propiedad.setValor("urgente");
		servicio.modificarPropiedad(propiedad);
		Mensaje leido = servicio.recuperarMensaje(mensaje.getId());
		assertEquals(mensaje.getTexto(), leido.getTexto());
		// The property was changed on its own, after the message update, and both changes must
		// show.
		assertEquals("urgente", leido.getPropiedades().get(0).getValor());
	}

	@Test
	void anadeRecuperaYEliminaPropiedadDeMensaje() throws Exception {
		Mensaje mensaje = enviar(true, new Date(), Arrays.asList(entidad(unico("rosa"))));
		assertTrue(servicio.anadirPropiedadMensaje(mensaje, "tipo", "aviso"));
		assertEquals("aviso", servicio.recuperarPropiedadMensaje(mensaje, "tipo"));
		assertNull(servicio.recuperarPropiedadMensaje(mensaje, "prioridad"));
		// Removing an existing property returns true, and a later lookup by the same name gives
		// null.
		assertTrue(servicio.eliminarPropiedadMensaje(mensaje, "tipo"));
		assertNull(servicio.recuperarPropiedadMensaje(mensaje, "tipo"));
	}

	@Test
	void cambiaLaDisponibilidadDelServicio() throws Exception {
		// The flag is set both ways, so the test proves the server stores the value rather than
		// returning a constant.
		servicio.setDisponible(true);
		assertTrue(servicio.getDisponible());
		servicio.setDisponible(false);
		assertFalse(servicio.getDisponible());
	}
}
