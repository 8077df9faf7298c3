import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.CountDownLatch;

import servidor.FactoriaServicioPersistenciaRMI;
import servidor.FactoriaServicioPersistenciaRMIImpl;

public class ServidorPersistencia {
	
	public static void main(String[] args) throws IOException {

		// Declaración de variables y objetos
		final Object monitor = new Object();
		final CountDownLatch registroCreado = new CountDownLatch(1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					LocateRegistry.createRegistry(1099);
					registroCreado.countDown();
					synchronized (monitor) {
						monitor.wait();
				
				}
				} catch (RemoteException e) {
					registroCreado.countDown();
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("RMI Registry Thread finished.");
				
			}
		}, "RMI Registry Thread").start();


		// Objetos
		FactoriaServicioPersistenciaRMI fsm = new FactoriaServicioPersistenciaRMIImpl();

		// Preparación y registro de los objetos distribuidos
		//objetos distribuidos: los proporcionamos al exterior pero solo conocemos el stub
		//UnicastRemoteObject.exportObject(): crea un stub para este objeto
		try {
			UnicastRemoteObject.exportObject(fsm, 0); //el 0 para que use un puerto libre de rmi 
		} catch (Exception e) {
			System.err.println("Error al activar el objeto distribuido fsm : " + e);
			e.printStackTrace();
			System.exit(1);
		}
		try {
			registroCreado.await(); //esperamos a que el hilo haya creado el registro
			//registramos los objetos distribuidos
			Registry registry = LocateRegistry.getRegistry();
			registry.rebind("FactoriaServicioPersistencia", fsm);
		} catch (Exception e) {
			System.out.println("Error al registrar el objeto distribuido fsm : " + e);
			e.printStackTrace();
			System.exit(1);
		}
		
		
		// Espera y destrucción de los objetos distribuidos
		System.out.println("Objetos distribuidos listos : FactoriaServicioPersistencia");
		System.out.println("Presionar ENTER para salir (los objetos distribuidos serán destruidos)...");
		System.in.read();
		
		// Fin del programa
		System.out.println("Servidor finalizado.");
		System.exit(0);
	}

}
