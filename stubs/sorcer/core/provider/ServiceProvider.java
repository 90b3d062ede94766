// Stand-in for the service framework's provider hosting: exports a provider over the JDK's RMI and
// binds it under its name in an RMI registry on this machine, on the port that the system property
// sorcer.registry.port sets (1099 by default).
package sorcer.core.provider;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

public abstract class ServiceProvider implements Provider {

	private static Registry registry;

	private String providerName;
	private File scratchDir;

	public static Registry getRegistry() throws RemoteException {
		return LocateRegistry.getRegistry("localhost", Integer.getInteger("sorcer.registry.port", Registry.REGISTRY_PORT));
	}

	/** The provider's scratch dir, handed over by whoever started it. */
	protected File getScratchDir() {
		return scratchDir;
	}

	/** Starts a provider: args are its class, the name it is bound under and its scratch dir. */
	public static void main(String[] args) throws Exception {
		ServiceProvider provider = (ServiceProvider) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		provider.providerName = args[1];
		provider.scratchDir = new File(args[2]);
		provider.scratchDir.mkdirs();
		try {
			registry = LocateRegistry.createRegistry(Integer.getInteger("sorcer.registry.port", Registry.REGISTRY_PORT));
		} catch (ExportException e) {
			registry = getRegistry(); // another JVM on this machine already serves the registry
		}
		registry.rebind(provider.providerName, UnicastRemoteObject.exportObject(provider, 0));
	}

	public void destroy() throws RemoteException {
		try {
			registry.unbind(providerName);
		} catch (Exception e) {
			// already gone: the JVM still exits below
		}
		UnicastRemoteObject.unexportObject(this, true);
		// exits after this call has returned to the caller
		Thread exit = new Thread(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// exit now
			}
			System.exit(0);
		});
		exit.start();
	}
}
