package app.teltazo.colordialog;

/**
 * Placeholder class with no members.
 */
public class ColorDialogPlaceholder {
}
