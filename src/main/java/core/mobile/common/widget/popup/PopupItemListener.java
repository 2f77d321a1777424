package core.mobile.common.widget.popup;

/**
 * Told which item of a popup menu was chosen, by its text.
 */
public interface PopupItemListener {
    void onItemClick(String item);
}
