/*
 * Abstract base type whose only member is an empty nested callback interface.
 */
package tw.norbelor.qrcode.banner;

public abstract class BannerBase {
    public interface BannerCallback {
    }
}
