package games.my.mrgs;

/**
 * Base of the settings a module is started with (e.g. MRGSAppsFlyerParams).
 */
public abstract class MRGSModuleParams {
}
