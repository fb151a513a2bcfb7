package com.lordador.androidutils.component.imagechooser.api;

/**
 * A chosen video, as handed to VideoChooserListener; the app picks no videos yet, so it
 * carries nothing.
 */
public class ChosenVideo {
}
