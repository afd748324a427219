package unnamed;

/**
 * One of Jimm's start-up steps; Jimm only constructs it.
 */
public class StartupLoader {
}
