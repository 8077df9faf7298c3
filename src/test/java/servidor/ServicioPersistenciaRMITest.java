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

	private static final long DIA = 24L * 3600 * 1000;
	private static FactoriaServicioPersistenciaRMI factoria;
	private static ServicioPersistenciaRMI servicio;

	@BeforeAll
	static void arrancar() throws Exception {
		// Como el main del servidor: registro, factoría exportada y registrada por su nombre
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LocateRegistry.createRegistry(1099);
		FactoriaServicioPersistenciaRMI fsm = new FactoriaServicioPersistenciaRMIImpl();
		UnicastRemoteObject.exportObject(fsm, 0);
		LocateRegistry.getRegistry("127.0.0.1", 1099).rebind("FactoriaServicioPersistencia", fsm);
		// Y como un cliente: buscamos la factoría y abrimos un servicio
		Registry registro = LocateRegistry.getRegistry("127.0.0.1", 1099);
		factoria = (FactoriaServicioPersistenciaRMI) registro.lookup("FactoriaServicioPersistencia");
		servicio = factoria.crearServicioPersistencia();
	}

	private static String unico(String nombre) {
		return nombre + "-" + System.nanoTime();
	}

	private static Propiedad propiedad(String nombre, String valor) {
		Propiedad propiedad = new Propiedad();
		propiedad.setNombre(nombre);
		propiedad.setValor(valor);
		return propiedad;
	}

	private static Entidad entidad(String nombre, Propiedad... propiedades) throws Exception {
		Entidad entidad = new Entidad();
		entidad.setNombre(nombre);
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
		mensaje.setReceptores(new ArrayList<Entidad>(receptores));
		mensaje.setReceptoresPorLeer(new ArrayList<Entidad>(receptores));
		mensaje.setPropiedades(new ArrayList<Propiedad>(Arrays.asList(propiedades)));
		assertTrue(servicio.enviarMensaje(mensaje));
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
		assertEquals("admin", leida.getPropiedades().get(0).getValor());
	}
}
