package servidor;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class FactoriaServicioPersistenciaRMIImpl implements FactoriaServicioPersistenciaRMI {

	@Override
	public ServicioPersistenciaRMI crearServicioPersistencia() throws RemoteException {
		// Creamos el servicio y lo exportamos: el cliente solo conoce el stub
		ServicioPersistenciaRMI servicio = new ServicioPersistenciaRMIImpl();
		return (ServicioPersistenciaRMI) UnicastRemoteObject.exportObject(servicio, 0);
	}
}
