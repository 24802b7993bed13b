package old.com.rv2k.eqr.x30lf8of;

/**
 * Base class of GameUtilBuild, which calls only its no-argument constructor.
 */
public abstract class h {
}
