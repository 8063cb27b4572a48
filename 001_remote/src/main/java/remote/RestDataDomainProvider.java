package remote;

import com.melrizo.player.data.remote.RestDataDomain;

/**
 * Provider factory for {@link RestDataDomain}, built from a
 * {@link DeviceRemoteService} provider and a {@link BaseUrlStore} provider.
 */
public final class RestDataDomainProvider implements B6.a_2 {
    private final B6.a_2 serviceProvider;
    private final B6.a_2 baseUrlStoreProvider;

    public RestDataDomainProvider(B6.a_2 serviceProvider, B6.a_2 baseUrlStoreProvider) {
        this.serviceProvider = serviceProvider;
        this.baseUrlStoreProvider = baseUrlStoreProvider;
    }

    public static RestDataDomainProvider create(B6.a_2 serviceProvider, B6.a_2 baseUrlStoreProvider) {
        return new RestDataDomainProvider(serviceProvider, baseUrlStoreProvider);
    }

    /** Builds a {@link RestDataDomain} from the values of the two providers. */
    public static RestDataDomain createDomain(B6.a_2 serviceProvider, B6.a_2 baseUrlStoreProvider) {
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
