/*
 * Transport contract with a fire-and-forget send, plus request-reply either for a ServiceMessage
 * or for raw, already formatted text.
 */
package com.torlarel.connector;

import com.torlarel.model.ServiceMessage;

public interface Connector {

	public void send(ServiceMessage request);

	public ServiceMessage sendAndReceive(ServiceMessage request);
	
	public String sendAndReceive(String message);

}
