package app.renbero.api;

import app.parcel.ManifestEntryItem;
import app.parcel.PeerPolicy;
import connection.FeatureId;
import assembly.FileAssembler;

import java.util.Set;

/**
 * Client interface for the API subsystem, giving access to scopes, features,
 * connection state and event dispatch.
 */
public interface ApiClient {

    boolean isSuspended();

    void pause();

    boolean isConnected();

    boolean isReady();

    void setAccountName(String accountName);

    /**
     * scopeIds is a raw Set; element types are not checked here.
     */
    void authorize(ManifestEntryItem permission, Set scopeIds);

    int getSessionId();

    void reconnect();

    Set getScopes();

    void registerListener(FileAssembler listener);

    String getEndpoint();

    FeatureId[] getAvailableFeatures();

    void dispatchEvent(PeerPolicy event);
}
