/*
 * Abstract base type whose only member is an empty nested callback interface.
 */
package tw.norbelor.qrcode.banner;

public abstract class BannerBaseAlt {
    public interface BannerAltCallback {
    }
}
