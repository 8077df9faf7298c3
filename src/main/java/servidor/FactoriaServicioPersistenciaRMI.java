package servidor;

import java.rmi.Remote;
import java.rmi.RemoteException;

// Factoría remota que entrega a cada cliente su servicio de persistencia
public interface FactoriaServicioPersistenciaRMI extends Remote {

	ServicioPersistenciaRMI crearServicioPersistencia() throws RemoteException;
}
