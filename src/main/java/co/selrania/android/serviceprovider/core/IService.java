package co.selrania.android.serviceprovider.core;

/**
 * Marker for every service that can be registered with and fetched from the {@link ServiceProvider}.
 */
public interface IService {
}
