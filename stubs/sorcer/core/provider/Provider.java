// Stand-in for the service framework's provider interface: what every hosted provider answers.
package sorcer.core.provider;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Provider extends Remote {

	/** Unbinds the provider and ends its JVM. */
	void destroy() throws RemoteException;
}
