// Stand-in for the game's InteractionResultHolder, written for this project from the mod's calls.
package net.minecraft.world;

/** The outcome of using an item ("SUCCESS", "CONSUME" or "PASS") with the stack it leaves. */
public record InteractionResultHolder<T>(String getResult, T getObject) {

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>("SUCCESS", object);
    }

    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>("CONSUME", object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>("PASS", object);
    }

    /** Success on the client, where the hand swings, and consume on the server. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return clientSide ? success(object) : consume(object);
    }
}
