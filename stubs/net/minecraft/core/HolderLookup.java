// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** Registry access passed to saved data; the stand-in's registries are global, so it carries nothing. */
    interface Provider {
        /** Stand-in: the one provider the stand-in host passes around. */
        static Provider standIn() {
            return StandInProvider.INSTANCE;
        }
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    /** Stand-in holder for the shared Provider instance. */
    final class StandInProvider implements Provider {
        static final StandInProvider INSTANCE = new StandInProvider();

        private StandInProvider() {
        }
    }
}
