// Stand-in for the service framework's remote signature: which method of which provider type, on
// the provider bound under which name.
package sorcer.core.signature;

import java.io.Serializable;

public class NetSignature implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String selector;
	private final Class<?> serviceType;
	private final String providerName;

	public NetSignature(String selector, Class<?> serviceType, String providerName) {
		this.selector = selector;
		this.serviceType = serviceType;
		this.providerName = providerName;
	}

	public String getSelector() {
		return selector;
	}

	public Class<?> getServiceType() {
		return serviceType;
	}

	public String getProviderName() {
		return providerName;
	}
}
