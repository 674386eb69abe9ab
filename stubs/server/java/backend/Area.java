package backend;

/**
 * One feature area of the backend stand-in. Each class in the package backend.areas that
 * implements it (public, no-arg constructor) is found and registered when the server starts, so
 * each area adds its endpoints in its own file.
 */
public interface Area {
    void register(Backend backend);
}
