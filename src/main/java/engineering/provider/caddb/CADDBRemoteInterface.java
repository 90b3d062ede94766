package engineering.provider.caddb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sorcer.service.Context;

/**
 * The remote interface of the CADDB provider.
 */
public interface CADDBRemoteInterface extends Remote {

	/**
	 * Runs the CADDBQuery array of the context on the database files the context names and returns
	 * the context with the queries' result tables and the URLs of the files written.
	 */
	Context executeCADDBQuery(Context context) throws RemoteException;
}
