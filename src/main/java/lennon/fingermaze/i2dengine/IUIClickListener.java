package lennon.fingermaze.i2dengine;

/**
 * Receives clicks on UI elements; returning true marks the event handled.
 */
public interface IUIClickListener {
	/**
	 * Signalizes click upon specified screen element.
	 * @param source - element that was clicked.
	 * @return - true if event has been handled.
	 */
	boolean onClick(CUIElement source);
}
