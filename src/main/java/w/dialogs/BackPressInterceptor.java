package w.dialogs;

/**
 * Gets a dialog's back press first; returning true swallows it.
 */
public interface BackPressInterceptor {
    boolean onBackPressed();
}
