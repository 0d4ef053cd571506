package briveto.mapimport;

import javax.swing.JFrame;

/**
 * What the maps and the update check need from the application: its main window, its log and its
 * progress bar.
 */
public abstract class MapImportModel
{
	protected JFrame	main;

	public abstract void log(String message);

	public abstract void logError(String message);

	public abstract void updateProgress(int amount);

	public abstract void setMaxProgress(int max);

	/**
	 * Called by the map workers after each tile file is written: one tile more.
	 */
	public void updateProgress()
	{
		updateProgress(1);
	}
}
