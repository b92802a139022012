// Stand-in for NeoForge's IPayloadHandler, written for this project from the mod's calls.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
