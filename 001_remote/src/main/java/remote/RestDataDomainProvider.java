package remote;

import com.melrizo.player.data.remote.RestDataDomain;

/**
 * Provider factory for {@link RestDataDomain}, built from a
 * {@link DeviceRemoteService} provider and a {@link BaseUrlStore} provider.
 */
public final class RestDataDomainProvider implements javax.inject.Provider {
    private final javax.inject.Provider serviceProvider;
    private final javax.inject.Provider baseUrlStoreProvider;

    public RestDataDomainProvider(javax.inject.Provider serviceProvider, javax.inject.Provider baseUrlStoreProvider) {
        this.serviceProvider = serviceProvider;
        this.baseUrlStoreProvider = baseUrlStoreProvider;
    }

    public static RestDataDomainProvider create(javax.inject.Provider serviceProvider, javax.inject.Provider baseUrlStoreProvider) {
        return new RestDataDomainProvider(serviceProvider, baseUrlStoreProvider);
    }

    /** Builds a {@link RestDataDomain} from the values of the two providers. */
    public static RestDataDomain createDomain(javax.inject.Provider serviceProvider, javax.inject.Provider baseUrlStoreProvider) {
        // Both providers are resolved on each call, so scoping depends on the providers; the casts
        // fail if a provider returns another type.
        return new RestDataDomain(
                (DeviceRemoteService) serviceProvider.get(),
                (BaseUrlStore) baseUrlStoreProvider.get()
        );
    }

    public RestDataDomain provideDomain() {
        return createDomain(this.serviceProvider, this.baseUrlStoreProvider);
    }

    @Override
    public Object get() {
        return provideDomain();
    }
}
