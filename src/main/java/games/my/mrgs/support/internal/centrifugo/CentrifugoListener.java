/*
 * Receives subscription, authentication-with-client-id and incoming JSON data events.
 */
package games.my.mrgs.support.internal.centrifugo;

import org.json.JSONObject;

public interface CentrifugoListener {

    void onSubscribed();

    void onAuthenticated(String clientId);

    void onDataReceived(JSONObject json);
}
