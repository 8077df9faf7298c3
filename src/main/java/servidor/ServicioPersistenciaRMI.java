/*
 * Remote contract for storing and querying entities, messages and their properties over RMI. Every
 * method declares RemoteException, so each call can fail in transport. Arguments and results that
 * are Serializable beans travel by copy, so server-side changes reach a client only through
 * returned values, which is why registering or modifying methods return the stored object.
 */
package servidor;

import beans.Entidad;
import beans.Mensaje;
import beans.Propiedad;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

// Servicio remoto de persistencia de entidades y mensajes
public interface ServicioPersistenciaRMI extends Remote {

	boolean enviarMensaje(Mensaje mensaje) throws RemoteException;

	/**
	 * The recibir methods deliver a receptor's pending messages and, as the tests check, remove
	 * the receptor from the pending list; the recuperar methods read history without doing so.
	 */
	ArrayList<Mensaje> recibirMensajes(Entidad entidad) throws RemoteException;

	/**
	 * propiedades and valores are parallel lists paired by index. With or true a message passes if
	 * any pair matches, with false only if all pairs match; the tests check that a message failing
	 * the filter stays pending.
	 */
	ArrayList<Mensaje> recibirMensajes(Entidad entidad, ArrayList<String> propiedades, ArrayList<String> valores,
			boolean or) throws RemoteException;

	Entidad registrarEntidad(Entidad entidad) throws RemoteException;

	boolean borrarEntidad(Entidad entidad) throws RemoteException;

	Entidad modificarEntidad(Entidad entidad) throws RemoteException;

	/**
	 * Reads a service-level availability flag that setDisponible changes; the tests only check
	 * that the two calls round-trip.
	 */
	boolean getDisponible() throws RemoteException;

	void setDisponible(boolean disponible) throws RemoteException;

	ArrayList<Mensaje> recuperarMensajes(Entidad entidad) throws RemoteException;

	/**
	 * Filters the receptor's history to messages dated between ini and fin.
	 */
	ArrayList<Mensaje> recuperarMensajes(Entidad entidad, Date ini, Date fin) throws RemoteException;

	ArrayList<Mensaje> recuperarMensajes(Entidad entidad, ArrayList<String> propiedades, ArrayList<String> valores,
			boolean or) throws RemoteException;

	Entidad recuperarEntidad(Integer id) throws RemoteException;

	ArrayList<Entidad> recuperarEntidades() throws RemoteException;

	ArrayList<Entidad> recuperarEntidades(String nombre) throws RemoteException;

	Mensaje recuperarMensaje(Integer id) throws RemoteException;

	ArrayList<Mensaje> recuperarMensajesConTexto(String texto) throws RemoteException;

	/**
	 * Finds messages holding a property with this exact name and value.
	 */
	ArrayList<Mensaje> recuperarMensajes(String propiedad, String valor) throws RemoteException;

	/**
	 * Finds messages that have a property with this name, whatever its value.
	 */
	ArrayList<Mensaje> recuperarMensajesConPropiedad(String propiedad) throws RemoteException;

	Mensaje modificarMensaje(Mensaje mensaje) throws RemoteException;

	Propiedad modificarPropiedad(Propiedad propiedad) throws RemoteException;

	boolean anadirPropiedadEntidad(Entidad entidad, String nombre, String valor) throws RemoteException;

	boolean eliminarPropiedadEntidad(Entidad entidad, String nombre) throws RemoteException;

	boolean anadirPropiedadMensaje(Mensaje mensaje, String nombre, String valor) throws RemoteException;

	boolean eliminarPropiedadMensaje(Mensaje mensaje, String nombre) throws RemoteException;

	/**
	 * The tests expect null when the entity has no property of that name.
	 */
	String recuperarPropiedadEntidad(Entidad entidad, String nombre) throws RemoteException;

	String recuperarPropiedadMensaje(Mensaje mensaje, String nombre) throws RemoteException;
}
