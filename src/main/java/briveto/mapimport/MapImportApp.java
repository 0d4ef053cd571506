/*
 * Builds and drives the window that turns map images into tiles: the user adds .map or .tfw
 * description files to a table, sets the selected maps' projection, zoom range, output format and
 * transparent colour, then picks a destination folder and group name and starts the import. Every
 * edit writes into the shared maps vector and calls processList(0), which on a background thread
 * initialises maps that are still new. Start calls processList(1), which prepares loaded or
 * terminated maps, sums their tile counts into the progress bar, then processes each waiting map
 * in turn. processList waits for any running worker before it starts another, and setEnable locks
 * the controls while the process field is non-null. setSelected reads the selection back into the
 * detail controls and keeps the projection box disabled while it does so, which stops the item
 * listeners from writing edits back.
 */
package briveto.mapimport;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import briveto.mapimport.map.Map;
import briveto.mapimport.map.MapCleaner;
import briveto.mapimport.map.MapMap;
import briveto.mapimport.map.MapTFW;
import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.CoordConverter;
import briveto.mapimport.map.coord.GMConverter;
import briveto.mapimport.map.coord.L93Converter;
import briveto.mapimport.map.coord.LinearConverter;
import briveto.mapimport.map.coord.SGConverter;
import briveto.mapimport.tools.Tools;

public class MapImportApp extends MapImportModel
{
	/**
	 * Main window; initialize also stores it in the inherited main field.
	 */
	private JFrame				frame;
	/**
	 * Lines shown in processLog; log appends under a lock on this model so background threads and
	 * the event thread can both write to it.
	 */
	private DefaultListModel	logs;
	private JButton				btnRemove;
	private JList				processLog;
	/**
	 * Worker thread started by processList; non-null while it runs, which setEnable reads as busy
	 * and processList waits on before starting another.
	 */
	private Thread				process;
	/**
	 * Update-check thread; non-null while a check runs, so the menu item ignores repeated clicks.
	 */
	private Thread				updater;
	private JScrollPane			scrollProcessLog;
	private JButton				btnAddMap;
	/**
	 * Maps in table row order; the table model, the cell renderer and every listener index into
	 * this same vector, so row i is maps.get(i).
	 */
	private Vector<Map>			maps;
	private JTable				mapList;
	private MapListModel		mapListModel;
	private JLabel				lblName;
	private JLabel				mapName;
	private JLabel				lblPicture;
	private JLabel				pictureFile;
	private JLabel				pictureSize;
	private JLabel				lblFile;
	private JLabel				mapFile;
	private JLabel				lblProjection;
	private JComboBox			projection;
	/**
	 * This order fixes the projection box indices: converter i sits at index i + 2, after "-" at 0
	 * and "From file" at 1, and both setConverter and the projection listener rely on that offset.
	 */
	private CoordConverter[]	coordConverters	= new CoordConverter[] { new LinearConverter(), new GMConverter(),
	        new L93Converter(), new SGConverter() };
	private JPanel				panel_4;
	private JPanel				panel_5;
	private JLabel				lblDestination;
	private JLabel				lblArea;
	private JLabel				mapArea;
	private JLabel				lblSize;
	private JLabel				lblZoomFrom;
	private JLabel				lblTo;
	private JComboBox			mapZoomMin;
	private JComboBox			mapZoomMax;
	/**
	 * Formats area coordinates with six decimals, e.g. 2.5 as 2.500000.
	 */
	public static DecimalFormat	intdec6			= new DecimalFormat("0.000000");
	private JLabel				lblFolder;
	private JTextField			destination;
	private JButton				selectDestination;
	private JLabel				lblGroupName;
	private JTextField			groupName;
	private JCheckBox			removePresentTiles;
	private JButton				btnStartImport;
	private JProgressBar		progress;
	/**
	 * True between a Start and the end of that import; it makes the Start button stop the maps
	 * instead of starting again.
	 */
	private boolean				inProcess;
	private JLabel				lblNbCpuTo;
	private JComboBox			nbCPU;

	/**
	 * Key-value settings that keep mapPath, destinationPath and groupName between runs.
	 */
	private Config				config			= new Config();
	private JMenuBar			menuBar;
	private JMenuItem			mntmUpdate;
	private JCheckBox			useTransparent;
	private JTextField			transparent;
	private JButton				btnOk;
	private JButton				mergeZoom;
	private JLabel				lblOutput;
	private JComboBox			outFormat;

	private JButton				btnReset;

	public static void main(String[] args)
	{
		System.out.println("NoniMapImportApp 1.3.0-1799 started");
		// With --test among the arguments, main returns before any window is built.
		for (int i = 0; i != args.length; i++)
		{
			if (args[i].equals("--test"))
			{
				return;
			}
		}
		// The window is built and shown on the event thread; an exception during construction is
		// printed rather than ending the program.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					new MapImportApp().frame.setVisible(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public MapImportApp()
	{
		// The maps vector and its table model must exist before initialize, which hands both to
		// the table and the cell renderer; the steps after initialize use the components it
		// creates.
		maps = new Vector<Map>();
		mapListModel = new MapListModel(maps);
		logs = new DefaultListModel();
		initialize();
		processLog.setModel(logs);
		// Any change of table selection re-evaluates which buttons are live and reloads the detail
		// controls.
		mapList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				setEnable();
				setSelected();
			}
		});

		// The projection box starts disabled and is filled with "-", "From file", then each
		// converter's toString, giving the index layout that coordConverters describes.
		projection.setEnabled(false);
		projection.addItem("-");
		projection.addItem("From file");

		for (int i = 0; i != coordConverters.length; i++)
		{
			projection.addItem(coordConverters[i].toString());
		}
		mapZoomMin.setEnabled(false);
		mapZoomMax.setEnabled(false);

		useTransparent.setEnabled(false);
		transparent.setEnabled(false);

		// Logs whatever config.load returns; log ignores null.
		log(config.load());
		setInProcess(false);

		setEnable();
		destination.setText(config.getValue("destinationPath"));

		// Offers 1 up to the processor count and selects the last; with 8 processors the items are
		// 1 to 8 and index 7 ("8") is chosen, and processList passes index + 1 on to startProcess.
		for (int i = 1; i <= Runtime.getRuntime().availableProcessors(); i++)
		{
			nbCPU.addItem("" + i);
		}
		nbCPU.setSelectedIndex(Runtime.getRuntime().availableProcessors() - 1);
		groupName.setText(config.getValue("groupName"));

		menuBar = new JMenuBar();
		// The menu bar goes in the content pane's north slot, above the main panel that initialize
		// placed in the centre.
		frame.getContentPane().add(menuBar, BorderLayout.NORTH);

		mntmUpdate = new JMenuItem("Check Update");
		mntmUpdate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// While a check is running, further clicks do nothing.
				if (updater != null)
				{
					return;
				}
				mntmUpdate.setEnabled(false);
				updater = new Thread()
				{
					// Saves the settings before the update check, then clears updater and
					// re-enables the item once the check returns.
					public void run()
					{
						config.save();
						Starter.checkUpdate(MapImportApp.this, true);
						updater = null;
						mntmUpdate.setEnabled(true);
					}
				};
				updater.start();
			}
		});
		mntmUpdate.setHorizontalAlignment(SwingConstants.TRAILING);
		menuBar.add(mntmUpdate);
		// Logs the largest heap the JVM may use, as formatted by Tools.formatMem.
		log("Memory:" + Tools.formatMem(Runtime.getRuntime().maxMemory()));

	}

	/**
	 * Refills a zoom box with "-" at index 0, "From file" at 1 and zoom z at index z + 1, up to
	 * map.absMaxZoom. A selected value of -1 leaves the selection as the refill left it, 0 selects
	 * "-", and any other zoom z selects index z + 1, e.g. 5 selects index 6 showing "5". The box
	 * is enabled afterwards whatever the value.
	 */
	private void initZoomList(JComboBox box, Map map, int selected)
	{
		box.removeAllItems();
		box.addItem("-");
		box.addItem("From file");
		for (int zoom = 1; zoom <= map.absMaxZoom; zoom++)
		{
			box.addItem("" + zoom);
		}
		if (selected != -1)
		{
			if (selected == 0)
			{
				box.setSelectedIndex(0);
			}
			else
			{
				box.setSelectedIndex(selected + 1);
			}
		}
		box.setEnabled(true);
	}

	@Override
	public void log(String message)
	{
		if (message == null)
		{
			return;
		}
		synchronized (logs)
		{
			logs.addElement(message);
			int lastValue = 0;
			int stable = 0;
			while (stable != 3)
			{
				if (lastValue != scrollProcessLog.getVerticalScrollBar().getValue())
				{
					stable = 0;
				}
				lastValue = scrollProcessLog.getVerticalScrollBar().getValue();
				synchronized (processLog)
				{
					processLog.ensureIndexIsVisible(logs.size() - 1);
					stable++;
				}
			}
		}
	}

	@Override
	public void logError(String message)
	{
		if (message == null)
		{
			return;
		}
		log("Error:" + message);
	}

	/**
	 * Records whether an import runs and relabels the Start button; that button's listener reads
	 * inProcess to choose between stopping and starting.
	 */
	public void setInProcess(boolean inProcess)
	{
		this.inProcess = inProcess;
		if (this.inProcess)
		{
			btnStartImport.setText("Stop");
		}
		else
		{
			btnStartImport.setText("Start Import");
		}
	}

	@Override
	public void updateProgress(int amount)
	{
		synchronized (progress)
		{
			progress.setValue(progress.getValue() + amount);
		}
	}

	@Override
	public void setMaxProgress(int max)
	{
		synchronized (progress)
		{
			progress.setValue(0);
			progress.setMaximum(max);
		}
	}

	/**
	 * Action 0 runs initMap on new maps. Action 1 prepares loaded or terminated maps, then
	 * processes those that reach waiting. Work runs on a new thread stored in process, which is
	 * set back to null when done.
	 */
	private void processList(final int action)
	{
		// Wait previous process to end
		while (process != null)
		{
			// Polls every millisecond until the previous worker has cleared process; an interrupt
			// prints the trace and abandons this run.
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return;
			}
		}
		// Saves the group and destination fields on every run, edits included, so they persist
		// even when no import starts.
		config.setValue("groupName", groupName.getText());
		config.setValue("destinationPath", destination.getText());
		config.save();

		if (action == 1)
		{
			// The checks run in order and each one overwrites error, so the last failing check is
			// shown: with no maps and an empty group, the message is "No maps to process".
			String error = null;
			if (groupName.getText().equals(""))
			{
				error = "You have to define a the map's group";
			}
			if (destination.getText().equals(""))
			{
				error = "You have to define a the destination folder";
			}
			if (maps.size() == 0)
			{
				error = "No maps to process";
			}
			if (error != null)
			{
				JOptionPane.showMessageDialog(null, error, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			setInProcess(true);
			// With the box ticked, the group's whole output folder under the destination is
			// deleted before any map is prepared.
			if (removePresentTiles.isSelected())
			{
				log("Removing tiles for " + groupName.getText());
				Tools.rmdir(new File(Map.getFolder(destination.getText(), groupName.getText())));
			}
			// MapCleaner.init here pairs with MapCleaner.clean after all maps are processed.
			MapCleaner.init();
		}

		// Repaints the whole table, picking up rows added or edited before this call.
		mapListModel.fireTableDataChanged();
		process = new Thread()
		{
			public void run()
			{
				// tileCount sums what initProcess returns for each prepared map; the total sizes
				// the progress bar.
				int tileCount = 0;
				Map map;
				for (int index = 0; index != maps.size(); index++)
				{
					map = maps.get(index);
					boolean hasError = false;
					// First pass: action 0 initialises only maps with status new, and action 1
					// prepares only loaded or terminated ones; maps in any other status pass
					// untouched.
					switch (action)
					{
						case 0:
							switch (map.getStatus())
							{
								case Map.STATUS_NEW:
									// The result of initMap serves as an error flag, and the map's
									// error text is logged below when it is set.
									hasError = map.initMap();
									break;
							}
							break;
						case 1:
							switch (map.getStatus())
							{
								case Map.STATUS_LOADED:
								case Map.STATUS_TERMINATED:
									tileCount += map.initProcess(destination.getText(), groupName.getText());
									break;
							}
							break;
					}
					if (hasError)
					{
						logError(map.getName() + ": " + map.getError());
					}
					// Each row is redrawn after its map is handled, so status changes show as the
					// pass moves down the list.
					mapListModel.fireTableRowsUpdated(index, index);
				}
				// Second pass, run for the import action only.
				switch (action)
				{
					case 1:
						long startTime;
						log("NB tile to process:" + tileCount);
						setMaxProgress(tileCount);
						startTime = System.currentTimeMillis();

						// Maps run one after another; only those the first pass left waiting are
						// processed, each with the chosen CPU count (selected index + 1).
						for (int index = 0; index != maps.size(); index++)
						{
							map = maps.get(index);
							switch (map.getStatus())
							{
								case Map.STATUS_WAITING:
									long mapStart = System.currentTimeMillis();
									log("Processing " + map.getName());
									// startProcess, process and processWait run in that order,
									// with the row redrawn between steps; processWait returns
									// before the next map starts, and the time per map is logged
									// in whole seconds.
									map.startProcess(nbCPU.getSelectedIndex() + 1);
									mapListModel.fireTableRowsUpdated(index, index);
									map.process();
									mapListModel.fireTableRowsUpdated(index, index);
									map.processWait();
									log("Processed in " + (System.currentTimeMillis() - mapStart) / 1000 + "s");
									break;
							}
							mapListModel.fireTableRowsUpdated(index, index);
						}
						log("Cleaning images...");
						// After the last map, MapCleaner.clean runs and empty folders under the
						// group's output folder are removed.
						MapCleaner.clean();
						Tools.rmEmptyDir(new File(Map.getFolder(destination.getText(), groupName.getText())));
						log("Done in  " + (System.currentTimeMillis() - startTime) / 1000 + "s");
						// Clearing inProcess restores the Start label; a stop request during the
						// run only terminates maps, so the import path ends here.
						setInProcess(false);
						break;
				}
				// process must be null before setEnable and setSelected run, because setEnable
				// reads null as idle and re-enables the controls.
				process = null;
				setEnable();
				setSelected();
			}
		};
		// setEnable runs after process is assigned and before start, so the controls are already
		// locked when the worker begins.
		setEnable();
		process.start();
	}

	/**
	 * Turns the list and settings controls on when no worker exists and off while one runs; Remove
	 * also needs at least one selected row. While busy, the per-map editors are switched off too;
	 * when idle they are left for setSelected to enable.
	 */
	private void setEnable()
	{
		boolean idle = process == null;
		btnRemove.setEnabled(idle & mapList.getSelectedRowCount() != 0);
		btnAddMap.setEnabled(idle);
		mapList.setEnabled(idle);

		destination.setEnabled(idle);
		selectDestination.setEnabled(idle);
		groupName.setEnabled(idle);
		removePresentTiles.setEnabled(idle);
		nbCPU.setEnabled(idle);
		btnReset.setEnabled(idle);
		btnOk.setEnabled(idle);
		if (!idle)
		{
			projection.setEnabled(false);
			mapZoomMin.setEnabled(false);
			mapZoomMax.setEnabled(false);
			transparent.setEnabled(false);
			useTransparent.setEnabled(false);
			mergeZoom.setEnabled(false);
			outFormat.setEnabled(false);
		}
	}

	/**
	 * Selects the projection entry whose toString matches and returns its index i + 2; a null or
	 * unmatched converter selects "From file" at index 1 and returns 0. setSelected compares these
	 * return values across maps to tell whether all selected maps share one projection.
	 */
	private int setConverter(CoordConverter converter)
	{
		if (converter != null)
		{
			for (int i = 0; i != coordConverters.length; i++)
			{
				if (coordConverters[i].toString().equals(converter.toString()))
				{
					projection.setSelectedIndex(i + 2);
					return i + 2;
				}
			}
		}
		projection.setSelectedIndex(1);
		return 0;
	}

	/**
	 * Sorts the selected maps (all maps when none is selected) by ascending zoom within their rows
	 * (selection sort), then gives each of them the union of their From/To ranges. For example,
	 * maps at 10–14 and 12–16 both become 10–16, and each map's abs bounds widen to cover it. On an
	 * empty list the sentinels 999 and 0 are never used.
	 */
	private void mergeFromTo()
	{
		int[] selected = getSelectedRows();
		int index;
		Map map, swap;
		// Selection sort over the selected rows only: each step swaps the lowest-zoom map among
		// the remaining ones into slot selected[i], so maps outside the selection keep their rows.
		for (int i = 0; i < selected.length - 1; i++)
		{
			map = maps.get(selected[i]);
			index = selected[i];
			for (int j = i + 1; j < selected.length; j++)
			{
				if (maps.get(selected[j]).zoom < map.zoom)
				{
					map = maps.get(selected[j]);
					index = selected[j];
				}
			}
			swap = maps.get(selected[i]);
			maps.set(selected[i], map);
			maps.set(index, swap);
		}
		int minGZoom = 999, maxGZoom = 0;
		for (int i : selected)
		{
			Map m = maps.get(i);
			minGZoom = Math.min(minGZoom, m.minZoom);
			maxGZoom = Math.max(maxGZoom, m.maxZoom);
		}
		// Each abs bound widens before the range is set, so the merged minZoom and maxZoom lie
		// inside the map's absMinZoom and absMaxZoom.
		for (int i : selected)
		{
			Map m = maps.get(i);
			m.absMinZoom = Math.min(m.absMinZoom, minGZoom);
			m.absMaxZoom = Math.max(m.absMaxZoom, maxGZoom);
			m.minZoom = minGZoom;
			m.maxZoom = maxGZoom;
		}
	}
	
	/**
	 * Returns the selected rows, or every index from 0 to size - 1 when nothing is selected, so
	 * the edit listeners then act on the whole list; an empty list gives an empty array.
	 */
	private int[] getSelectedRows()
	{
		if (mapList.getSelectedRowCount() == 0)
		{
			int[] r = new int[maps.size()];
			for (int i = 0; i < r.length; i++)
			{
				r[i] = i;
			}
			return r;
		}
		return mapList.getSelectedRows();
	}

	/**
	 * Clears and disables the detail controls, then refills them from the selected maps, or from
	 * all maps with no selection. The projection box stays disabled until the end and every editor
	 * listener returns while it is disabled, so the setSelectedIndex calls here neither write back
	 * into the maps nor start processList.
	 */
	private void setSelected()
	{
		mapName.setText("");
		mapFile.setText("");
		pictureFile.setText("");
		pictureSize.setText("");
		mapArea.setText("");
		projection.setEnabled(false);
		mapZoomMin.setEnabled(false);
		mapZoomMax.setEnabled(false);
		outFormat.setEnabled(false);
		useTransparent.setEnabled(false);
		transparent.setEnabled(false);
		transparent.setText("");

		int[] selected = getSelectedRows();
		mergeZoom.setEnabled(selected.length > 0);
		if (selected.length == 0)
		{
			return;
		}

		Map map;
		// Name, file, picture and size are shown only when exactly one row is selected.
		if (mapList.getSelectedRowCount() == 1)
		{
			map = maps.get(mapList.getSelectedRow());
			mapName.setText(map.mapName);
			mapFile.setText(map.getFilePath());
			pictureFile.setText(map.picName);
			pictureSize.setText(map.picSX + "x" + map.picSY);
		}

		// The first map seeds each combined value; a later map that differs sets it to -1, meaning
		// mixed. For example, maxZoom 14 and 16 give -1, which initZoomList leaves unselected.
		map = maps.get(selected[0]);
		boolean useTrans = map.useTransparent;
		int trans = map.transparent;
		int aOutFormat = map.format;
		int currentProjection = setConverter(map.coordConverter);
		int minZoom = map.minZoom;
		int maxZoom = map.maxZoom;
		Coord min = new Coord(map.min);
		Coord max = new Coord(map.max);
		for (int i = 1; i < selected.length; i++)
		{
			map = maps.get(selected[i]);
			// Once projections differ, the box is set to "-" and later maps are no longer
			// compared.
			if (currentProjection != -1)
			{
				if (setConverter(map.coordConverter) != currentProjection)
				{
					currentProjection = -1;
					projection.setSelectedIndex(0);
				}
			}
			if (maxZoom != map.maxZoom)
			{
				maxZoom = -1;
			}
			if (minZoom != map.minZoom)
			{
				minZoom = -1;
			}
			// min and max start as copies of the first map's corners and grow to enclose the
			// corners of every selected map.
			map.min.updateMinMax(min, max);
			map.max.updateMinMax(min, max);

			// The checkbox shows ticked only when every selected map uses a transparent colour.
			useTrans &= map.useTransparent;
			if (map.transparent != trans)
			{
				trans = -1;
			}
			if (map.format != aOutFormat)
			{
				aOutFormat = -1;
			}
		}
		// The cap uses the last map of the loop, which is also the map whose absMaxZoom builds
		// both zoom lists.
		if (maxZoom > map.absMaxZoom)
		{
			maxZoom = map.absMaxZoom;
		}
		initZoomList(mapZoomMin, map, minZoom);
		initZoomList(mapZoomMax, map, maxZoom);

		outFormat.setEnabled(true);
		// An index of -1 clears the box's selection when formats are mixed.
		outFormat.setSelectedIndex(aOutFormat);
		this.useTransparent.setEnabled(true);
		this.useTransparent.setSelected(useTrans);
		this.transparent.setEnabled(true);
		if (trans != -1)
		{
			// The colour shows as # plus lowercase hex without leading zeros, e.g. 0x00FF00 as
			// #ff00.
			this.transparent.setText("#" + Integer.toHexString(trans));
		}
		else
		{
			this.transparent.setText("");
		}
		// The area reads as min y ; min x to max y ; max x, with six decimals each.
		mapArea.setText(intdec6.format(min.y) + " ; " + intdec6.format(min.x) + " to "
		        + intdec6.format(max.y) + " ; " + intdec6.format(max.x));
		// Enabled last, so the listeners accept user edits only after every control has been
		// filled.
		projection.setEnabled(true);
	}

	private void initialize()
	{
		main = frame = new JFrame();
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(MapImportApp.class.getResource("/briveto/mapimport/icon.png")));
		// Closing the window saves the settings before the frame exits the program.
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent arg0)
			{
				config.save();
			}
		});
		frame.setTitle("NoniMapImport v1.3.0-1799");
		frame.setBounds(100, 100, 884, 616);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel mainPanel = new JPanel();
		frame.getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Three stacked rows hold the map list with details, the destination settings and the log;
		// rows 0 and 2 take the extra height.
		GridBagLayout gbl_mainPanel = new GridBagLayout();
		gbl_mainPanel.columnWidths = new int[] { 0 };
		gbl_mainPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_mainPanel.columnWeights = new double[] { 1.0 };
		gbl_mainPanel.rowWeights = new double[] { 1.0, 0.0, 1.0 };
		mainPanel.setLayout(gbl_mainPanel);
		// The renderer shares the maps vector and is set on table column 1 once the table has its
		// model.
		MapCellRender cr = new MapCellRender(maps);
		cr.setHorizontalAlignment(JLabel.CENTER);

		panel_4 = new JPanel();
		panel_4.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_panel_4 = new GridBagConstraints();
		gbc_panel_4.weighty = 1.0;
		gbc_panel_4.insets = new Insets(2, 2, 5, 2);
		gbc_panel_4.fill = GridBagConstraints.BOTH;
		gbc_panel_4.gridx = 0;
		gbc_panel_4.gridy = 0;
		mainPanel.add(panel_4, gbc_panel_4);
		GridBagLayout gbl_panel_4 = new GridBagLayout();
		gbl_panel_4.columnWidths = new int[] { 0 };
		gbl_panel_4.rowHeights = new int[] { 0 };
		gbl_panel_4.columnWeights = new double[] { 1.0 };
		gbl_panel_4.rowWeights = new double[] { 1.0 };
		panel_4.setLayout(gbl_panel_4);

		JPanel panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.weighty = 1.0;
		gbc_panel_3.insets = new Insets(5, 5, 5, 5);
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 0;
		panel_4.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[] { 0, 0, 0, 70, 0, 70, 0 };
		gbl_panel_3.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel_3.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		gbl_panel_3.rowWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		panel_3.setLayout(gbl_panel_3);

		JLabel listTitle = new JLabel("Maps to process");
		GridBagConstraints gbc_listTitle = new GridBagConstraints();
		gbc_listTitle.fill = GridBagConstraints.HORIZONTAL;
		gbc_listTitle.gridwidth = 3;
		gbc_listTitle.anchor = GridBagConstraints.WEST;
		gbc_listTitle.insets = new Insets(0, 0, 5, 5);
		gbc_listTitle.gridx = 0;
		gbc_listTitle.gridy = 0;
		panel_3.add(listTitle, gbc_listTitle);

		btnAddMap = new JButton("Add");
		btnAddMap.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// The chooser opens in the folder maps were last added from and accepts several
				// files; the filter keeps folders and, ignoring case, names ending in .map or
				// .tfw.
				JFileChooser fc = new JFileChooser(config.getValue("mapPath"));
				FileFilter filter = new FileFilter()
				{

					public boolean accept(File f)
					{
						if (f.isDirectory())
						{
							return true;
						}
						String mf = f.getName().toLowerCase();
						if (mf.endsWith(".map"))
						{
							return true;
						}
						if (mf.endsWith(".tfw"))
						{
							return true;
						}
						return false;
					}

					public String getDescription()
					{
						return "Map description file";
					}

				};
				fc.setAcceptAllFileFilterUsed(false);
				fc.setFileFilter(filter);
				fc.setMultiSelectionEnabled(true);

				if (fc.showOpenDialog(mapList) == JFileChooser.APPROVE_OPTION)
				{
					File[] mapFiles = fc.getSelectedFiles();
					if (mapFiles.length > 0)
					{
						// Remembers the first chosen file's folder for the next Add.
						config.setValue("mapPath", mapFiles[0].getParent());
					}
					boolean found;
					String mf;
					for (int i = 0; i != mapFiles.length; i++)
					{
						found = false;
						// A file already listed under the same absolute path is skipped, so adding
						// a file twice keeps one row.
						for (int j = 0; j < maps.size(); j++)
						{
							if (maps.get(j).getFilePath().equals(mapFiles[i].getAbsolutePath()))
							{
								found = true;
								break;
							}
						}
						if (!found)
						{
							mf = mapFiles[i].getName().toLowerCase();
							// The extension picks the map class: .map gives MapMap and .tfw gives
							// MapTFW, each given this window.
							if (mf.endsWith(".map"))
							{
								maps.add(new MapMap(mapFiles[i], MapImportApp.this));
							}
							else if (mf.endsWith(".tfw"))
							{
								maps.add(new MapTFW(mapFiles[i], MapImportApp.this));
							}
						}
					}
					// New rows are initialised on the worker thread.
					processList(0);
				}
			}
		});

		GridBagConstraints gbc_addMap = new GridBagConstraints();
		gbc_addMap.fill = GridBagConstraints.HORIZONTAL;
		gbc_addMap.insets = new Insets(0, 0, 5, 5);
		gbc_addMap.gridx = 4;
		gbc_addMap.gridy = 0;
		panel_3.add(btnAddMap, gbc_addMap);

		btnRemove = new JButton("Remove");
		btnRemove.setEnabled(false);
		btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				int[] selected = getSelectedRows();
				// Removes from the last selected index down so earlier removals don't shift rows
				// still to be removed; the indexes come in ascending order.
				for (int i = selected.length - 1; i >= 0; i--)
				{
					maps.remove(selected[i]);
				}
				mapListModel.fireTableDataChanged();
				setEnable();
			}
		});
		GridBagConstraints gbc_removeMap = new GridBagConstraints();
		gbc_removeMap.gridwidth = 2;
		gbc_removeMap.fill = GridBagConstraints.HORIZONTAL;
		gbc_removeMap.insets = new Insets(0, 0, 5, 0);
		gbc_removeMap.gridx = 5;
		gbc_removeMap.gridy = 0;
		panel_3.add(btnRemove, gbc_removeMap);

		JScrollPane mapListScroll = new JScrollPane();
		GridBagConstraints gbc_mapListScroll = new GridBagConstraints();
		gbc_mapListScroll.weighty = 1.0;
		gbc_mapListScroll.weightx = 1.0;
		gbc_mapListScroll.insets = new Insets(0, 0, 5, 0);
		gbc_mapListScroll.gridwidth = 7;
		gbc_mapListScroll.fill = GridBagConstraints.BOTH;
		gbc_mapListScroll.gridx = 0;
		gbc_mapListScroll.gridy = 1;
		panel_3.add(mapListScroll, gbc_mapListScroll);

		mapList = new JTable();
		mapListScroll.setViewportView(mapList);
		mapList.setModel(mapListModel);

		lblName = new JLabel("Name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 2;
		panel_3.add(lblName, gbc_lblName);

		mapName = new JLabel("");
		GridBagConstraints gbc_mapName = new GridBagConstraints();
		gbc_mapName.gridwidth = 6;
		gbc_mapName.fill = GridBagConstraints.HORIZONTAL;
		gbc_mapName.anchor = GridBagConstraints.WEST;
		gbc_mapName.weightx = 1.0;
		gbc_mapName.insets = new Insets(0, 0, 5, 0);
		gbc_mapName.gridx = 1;
		gbc_mapName.gridy = 2;
		panel_3.add(mapName, gbc_mapName);
		mapName.setFont(new Font("Tahoma", Font.BOLD, 12));

		lblFile = new JLabel("File");
		GridBagConstraints gbc_lblFile = new GridBagConstraints();
		gbc_lblFile.anchor = GridBagConstraints.EAST;
		gbc_lblFile.insets = new Insets(0, 0, 5, 5);
		gbc_lblFile.gridx = 0;
		gbc_lblFile.gridy = 3;
		panel_3.add(lblFile, gbc_lblFile);

		mapFile = new JLabel("");
		GridBagConstraints gbc_mapFile = new GridBagConstraints();
		gbc_mapFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_mapFile.gridwidth = 6;
		gbc_mapFile.anchor = GridBagConstraints.WEST;
		gbc_mapFile.insets = new Insets(0, 0, 5, 0);
		gbc_mapFile.gridx = 1;
		gbc_mapFile.gridy = 3;
		panel_3.add(mapFile, gbc_mapFile);
		mapFile.setFont(new Font("Tahoma", Font.BOLD, 12));

		lblPicture = new JLabel("Picture");
		GridBagConstraints gbc_lblPicture = new GridBagConstraints();
		gbc_lblPicture.anchor = GridBagConstraints.EAST;
		gbc_lblPicture.insets = new Insets(0, 0, 5, 5);
		gbc_lblPicture.gridx = 0;
		gbc_lblPicture.gridy = 4;
		panel_3.add(lblPicture, gbc_lblPicture);

		pictureFile = new JLabel("");
		GridBagConstraints gbc_pictureFile = new GridBagConstraints();
		gbc_pictureFile.gridwidth = 6;
		gbc_pictureFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_pictureFile.anchor = GridBagConstraints.WEST;
		gbc_pictureFile.insets = new Insets(0, 0, 5, 0);
		gbc_pictureFile.gridx = 1;
		gbc_pictureFile.gridy = 4;
		panel_3.add(pictureFile, gbc_pictureFile);
		pictureFile.setFont(new Font("Tahoma", Font.BOLD, 12));

		pictureSize = new JLabel("");
		GridBagConstraints gbc_pictureSize = new GridBagConstraints();
		gbc_pictureSize.insets = new Insets(0, 0, 5, 5);
		gbc_pictureSize.gridx = 1;
		gbc_pictureSize.gridy = 5;
		panel_3.add(pictureSize, gbc_pictureSize);
		pictureSize.setFont(new Font("Tahoma", Font.PLAIN, 12));

		lblSize = new JLabel("Size");
		GridBagConstraints gbc_lblSize = new GridBagConstraints();
		gbc_lblSize.anchor = GridBagConstraints.EAST;
		gbc_lblSize.insets = new Insets(0, 0, 5, 5);
		gbc_lblSize.gridx = 0;
		gbc_lblSize.gridy = 5;
		panel_3.add(lblSize, gbc_lblSize);

		lblOutput = new JLabel("Output");
		GridBagConstraints gbc_lblOutput = new GridBagConstraints();
		gbc_lblOutput.anchor = GridBagConstraints.EAST;
		gbc_lblOutput.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutput.gridx = 2;
		gbc_lblOutput.gridy = 5;
		panel_3.add(lblOutput, gbc_lblOutput);

		outFormat = new JComboBox();
		// The entry index is what the listener stores in each map's format field: 0 for PNG 8-bit,
		// 1 for PNG 32-bit, 2 for JPG.
		outFormat.setModel(new DefaultComboBoxModel(new String[] { "PNG 8bit (Lower disk space, more process time)", "PNG 32bit (More disk space, no quality loss)", "JPG (Lowest disk space, quality loss, no transparency)" }));
		outFormat.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent arg0)
			{
				// Ignored while setSelected fills the controls, and for the deselect half of a
				// selection change.
				if (!projection.isEnabled())
				{
					return;
				}
				if (arg0.getStateChange() != ItemEvent.SELECTED)
				{
					return;
				}
				int[] selected = getSelectedRows();
				int pos = outFormat.getSelectedIndex();
				if (pos >= 0)
				{
					for (int i = 0; i < selected.length; i++)
					{
						maps.get(selected[i]).format = pos;
					}
				}
				processList(0);
			}
		});
		GridBagConstraints gbc_outFormat = new GridBagConstraints();
		gbc_outFormat.gridwidth = 4;
		gbc_outFormat.insets = new Insets(0, 0, 5, 5);
		gbc_outFormat.fill = GridBagConstraints.HORIZONTAL;
		gbc_outFormat.gridx = 3;
		gbc_outFormat.gridy = 5;
		panel_3.add(outFormat, gbc_outFormat);

		lblProjection = new JLabel("Projection");
		GridBagConstraints gbc_lblProjection = new GridBagConstraints();
		gbc_lblProjection.anchor = GridBagConstraints.EAST;
		gbc_lblProjection.insets = new Insets(0, 0, 5, 5);
		gbc_lblProjection.gridx = 0;
		gbc_lblProjection.gridy = 6;
		panel_3.add(lblProjection, gbc_lblProjection);

		projection = new JComboBox();
		GridBagConstraints gbc_projection = new GridBagConstraints();
		gbc_projection.insets = new Insets(0, 0, 5, 5);
		gbc_projection.fill = GridBagConstraints.HORIZONTAL;
		gbc_projection.gridwidth = 2;
		gbc_projection.anchor = GridBagConstraints.WEST;
		gbc_projection.gridx = 1;
		gbc_projection.gridy = 6;
		panel_3.add(projection, gbc_projection);
		projection.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent arg0)
			{
				if (!projection.isEnabled())
				{
					return;
				}
				if (arg0.getStateChange() != ItemEvent.SELECTED)
				{
					return;
				}
				int[] selected = getSelectedRows();
				CoordConverter cc = null;
				// Index 0 ("-") changes nothing, 1 ("From file") passes a null converter, and an
				// index p of 2 or more takes coordConverters[p - 2], e.g. 3 gives the GMConverter;
				// processList(0) runs in every case.
				int pos = projection.getSelectedIndex();
				if (pos > 0)
				{
					if (pos > 1)
					{
						cc = coordConverters[pos - 2];
					}
					for (int i = 0; i < selected.length; i++)
					{
						maps.get(selected[i]).changeConverter(cc);
					}
				}
				processList(0);
			}
		});
		projection.setFont(new Font("Tahoma", Font.BOLD, 12));

		useTransparent = new JCheckBox("Transparent color :");
		useTransparent.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				int[] selected = getSelectedRows();
				// Applies the tick to every selected map, or to all maps when none is selected.
				boolean use = useTransparent.isSelected();
				for (int i = 0; i < selected.length; i++)
				{
					maps.get(selected[i]).useTransparent = use;
				}
				processList(0);
			}
		});
		GridBagConstraints gbc_useTransparent = new GridBagConstraints();
		gbc_useTransparent.gridwidth = 2;
		gbc_useTransparent.insets = new Insets(0, 0, 5, 5);
		gbc_useTransparent.gridx = 3;
		gbc_useTransparent.gridy = 6;
		panel_3.add(useTransparent, gbc_useTransparent);

		transparent = new JTextField();
		GridBagConstraints gbc_transparent = new GridBagConstraints();
		gbc_transparent.insets = new Insets(0, 0, 5, 5);
		gbc_transparent.fill = GridBagConstraints.HORIZONTAL;
		gbc_transparent.gridx = 5;
		gbc_transparent.gridy = 6;
		panel_3.add(transparent, gbc_transparent);
		transparent.setColumns(10);

		btnOk = new JButton("Apply");
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				int[] selected = getSelectedRows();
				try
				{
					// A leading # and then a leading 0x are stripped, so #ff00ff, 0xff00ff and
					// ff00ff all parse as 16711935.
					String value = transparent.getText();
					if (value.equals(""))
					{
						return;
					}
					if (value.startsWith("#"))
					{
						value = value.substring(1);
					}
					if (value.startsWith("0x"))
					{
						value = value.substring(2);
					}
					// A parse failure, including values above 7FFFFFFF such as "FFFFFFFF", is shown
					// and, like an empty field, returns before reprocessing.
					int tInt = Integer.parseInt(value, 16);
					for (int i = 0; i < selected.length; i++)
					{
						maps.get(selected[i]).transparent = tInt;
					}
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(frame, "Invalid transparent color: " + transparent.getText(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				processList(0);
			}
		});
		GridBagConstraints gbc_btnOk = new GridBagConstraints();
		gbc_btnOk.anchor = GridBagConstraints.WEST;
		gbc_btnOk.insets = new Insets(0, 0, 5, 0);
		gbc_btnOk.gridx = 6;
		gbc_btnOk.gridy = 6;
		panel_3.add(btnOk, gbc_btnOk);

		lblArea = new JLabel("Area");
		GridBagConstraints gbc_lblArea = new GridBagConstraints();
		gbc_lblArea.anchor = GridBagConstraints.EAST;
		gbc_lblArea.insets = new Insets(0, 0, 0, 5);
		gbc_lblArea.gridx = 0;
		gbc_lblArea.gridy = 7;
		panel_3.add(lblArea, gbc_lblArea);

		mapArea = new JLabel("");
		mapArea.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_mapArea = new GridBagConstraints();
		gbc_mapArea.anchor = GridBagConstraints.WEST;
		gbc_mapArea.insets = new Insets(0, 0, 0, 5);
		gbc_mapArea.gridx = 1;
		gbc_mapArea.gridy = 7;
		panel_3.add(mapArea, gbc_mapArea);

		lblZoomFrom = new JLabel("Zoom from");
		GridBagConstraints gbc_lblZoomFrom = new GridBagConstraints();
		gbc_lblZoomFrom.anchor = GridBagConstraints.EAST;
		gbc_lblZoomFrom.insets = new Insets(0, 0, 0, 5);
		gbc_lblZoomFrom.gridx = 2;
		gbc_lblZoomFrom.gridy = 7;
		panel_3.add(lblZoomFrom, gbc_lblZoomFrom);

		mapZoomMin = new JComboBox();
		mapZoomMin.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent arg0)
			{
				if (!projection.isEnabled())
				{
					return;
				}
				if (arg0.getStateChange() != ItemEvent.SELECTED)
				{
					return;
				}
				int[] selected = getSelectedRows();
				// An index i above 0 is passed as i - 1 for the lower bound, with -1 for the
				// upper: index 6 ("5") passes 5, and "From file" at index 1 passes 0.
				int pos = mapZoomMin.getSelectedIndex();
				if (pos > 0)
				{
					for (int i = 0; i < selected.length; i++)
					{
						maps.get(selected[i]).changeMinMax(pos - 1, -1);
					}
				}
				processList(0);
			}
		});
		GridBagConstraints gbc_mapZoomMin = new GridBagConstraints();
		gbc_mapZoomMin.fill = GridBagConstraints.HORIZONTAL;
		gbc_mapZoomMin.insets = new Insets(0, 0, 0, 5);
		gbc_mapZoomMin.gridx = 3;
		gbc_mapZoomMin.gridy = 7;
		panel_3.add(mapZoomMin, gbc_mapZoomMin);

		lblTo = new JLabel("to");
		GridBagConstraints gbc_lblTo = new GridBagConstraints();
		gbc_lblTo.insets = new Insets(0, 0, 0, 5);
		gbc_lblTo.gridx = 4;
		gbc_lblTo.gridy = 7;
		panel_3.add(lblTo, gbc_lblTo);

		mapZoomMax = new JComboBox();
		mapZoomMax.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent arg0)
			{
				if (!projection.isEnabled())
				{
					return;
				}
				if (arg0.getStateChange() != ItemEvent.SELECTED)
				{
					return;
				}
				int[] selected = getSelectedRows();

				// Same index mapping as the lower bound, passed as the upper bound with -1 for the
				// lower.
				int pos = mapZoomMax.getSelectedIndex();
				if (pos > 0)
				{
					for (int i = 0; i < selected.length; i++)
					{
						maps.get(selected[i]).changeMinMax(-1, pos - 1);
					}
				}
				processList(0);

			}
		});
		GridBagConstraints gbc_mapZoomMax = new GridBagConstraints();
		gbc_mapZoomMax.insets = new Insets(0, 0, 0, 5);
		gbc_mapZoomMax.fill = GridBagConstraints.HORIZONTAL;
		gbc_mapZoomMax.gridx = 5;
		gbc_mapZoomMax.gridy = 7;
		panel_3.add(mapZoomMax, gbc_mapZoomMax);

		mergeZoom = new JButton("Merge");
		mergeZoom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// The merge runs only after a yes in the confirm dialog, and the changed maps then
				// go through processList(0).
				if (JOptionPane.showConfirmDialog(frame, "Merge selected map's From/To zoom? This can create a huge amount of tiles.", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;
				}
				mergeFromTo();
				processList(0);
			}
		});
		GridBagConstraints gbc_mergeZoom = new GridBagConstraints();
		gbc_mergeZoom.anchor = GridBagConstraints.WEST;
		gbc_mergeZoom.gridx = 6;
		gbc_mergeZoom.gridy = 7;
		panel_3.add(mergeZoom, gbc_mergeZoom);
		// Column 1 gets the shared renderer and is held to 80 pixels wide.
		mapList.getColumnModel().getColumn(1).setCellRenderer(cr);
		mapList.getColumnModel().getColumn(1).setPreferredWidth(80);
		mapList.getColumnModel().getColumn(1).setMaxWidth(80);

		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(2, 2, 5, 2);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 1;
		mainPanel.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 0 };
		gbl_panel_2.rowHeights = new int[] { 0 };
		gbl_panel_2.columnWeights = new double[] { 1.0 };
		gbl_panel_2.rowWeights = new double[] { 0.0 };
		panel_2.setLayout(gbl_panel_2);

		panel_5 = new JPanel();
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.insets = new Insets(5, 5, 5, 5);
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 0;
		gbc_panel_5.gridy = 0;
		panel_2.add(panel_5, gbc_panel_5);
		GridBagLayout gbl_panel_5 = new GridBagLayout();
		// Column 4 takes the spare width, pushing the reset and start buttons to the right.
		gbl_panel_5.columnWidths = new int[] { 0, 0, 0, 0, 30, 0 };
		gbl_panel_5.rowHeights = new int[] { 0, 0, 0, 0 };
		gbl_panel_5.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 0.0 };
		gbl_panel_5.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
		panel_5.setLayout(gbl_panel_5);

		lblDestination = new JLabel("Destination");
		GridBagConstraints gbc_lblDestination = new GridBagConstraints();
		gbc_lblDestination.insets = new Insets(0, 0, 5, 5);
		gbc_lblDestination.gridx = 0;
		gbc_lblDestination.gridy = 0;
		panel_5.add(lblDestination, gbc_lblDestination);

		lblNbCpuTo = new JLabel("Nb CPU to use");
		GridBagConstraints gbc_lblNbCpuTo = new GridBagConstraints();
		gbc_lblNbCpuTo.anchor = GridBagConstraints.EAST;
		gbc_lblNbCpuTo.insets = new Insets(0, 10, 5, 5);
		gbc_lblNbCpuTo.gridx = 2;
		gbc_lblNbCpuTo.gridy = 3;
		panel_5.add(lblNbCpuTo, gbc_lblNbCpuTo);

		nbCPU = new JComboBox();
		GridBagConstraints gbc_nbCPU = new GridBagConstraints();
		gbc_nbCPU.insets = new Insets(0, 0, 5, 5);
		gbc_nbCPU.fill = GridBagConstraints.HORIZONTAL;
		gbc_nbCPU.gridx = 3;
		gbc_nbCPU.gridy = 3;
		panel_5.add(nbCPU, gbc_nbCPU);

		btnStartImport = new JButton("Start import");
		btnStartImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// While an import runs, the button stops it: each map gets terminate(false), and
				// the running worker is left to end and clear inProcess itself.
				if (inProcess)
				{
					log("Stop process");
					for (int i = 0; i != maps.size(); i++)
					{
						maps.get(i).terminate(false);
					}
					return;
				}
				// Otherwise the import path of processList runs, which checks the fields first.
				processList(1);
			}
		});

		btnReset = new JButton("Reset map's status");
		GridBagConstraints gbc_btnReset = new GridBagConstraints();
		gbc_btnReset.anchor = GridBagConstraints.EAST;
		gbc_btnReset.insets = new Insets(0, 0, 5, 5);
		gbc_btnReset.gridx = 4;
		gbc_btnReset.gridy = 3;
		panel_5.add(btnReset, gbc_btnReset);
		btnReset.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// After the reset, action 0 initialises again the maps that come back as new.
				for (Map map : maps)
				{
					map.reset();
				}
				processList(0);
			}
		});
		GridBagConstraints gbc_btnStartImport = new GridBagConstraints();
		gbc_btnStartImport.insets = new Insets(0, 0, 5, 0);
		gbc_btnStartImport.gridx = 5;
		gbc_btnStartImport.gridy = 3;
		panel_5.add(btnStartImport, gbc_btnStartImport);

		progress = new JProgressBar();
		GridBagConstraints gbc_progress = new GridBagConstraints();
		gbc_progress.fill = GridBagConstraints.HORIZONTAL;
		gbc_progress.gridwidth = 6;
		gbc_progress.gridx = 0;
		gbc_progress.gridy = 4;
		panel_5.add(progress, gbc_progress);

		lblFolder = new JLabel("Folder");
		GridBagConstraints gbc_lblFolder = new GridBagConstraints();
		gbc_lblFolder.insets = new Insets(0, 0, 5, 5);
		gbc_lblFolder.anchor = GridBagConstraints.EAST;
		gbc_lblFolder.gridx = 0;
		gbc_lblFolder.gridy = 1;
		panel_5.add(lblFolder, gbc_lblFolder);

		destination = new JTextField();
		GridBagConstraints gbc_destination = new GridBagConstraints();
		gbc_destination.gridwidth = 4;
		gbc_destination.insets = new Insets(0, 0, 5, 5);
		gbc_destination.fill = GridBagConstraints.HORIZONTAL;
		gbc_destination.gridx = 1;
		gbc_destination.gridy = 1;
		panel_5.add(destination, gbc_destination);
		destination.setColumns(10);

		selectDestination = new JButton("Select");
		selectDestination.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				JFileChooser fc = new JFileChooser();
				// The chooser starts at the folder typed in the destination field and returns
				// folders only; the choice is stored in the settings and copied back into the
				// field.
				fc.setCurrentDirectory(new File(destination.getText()));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (fc.showOpenDialog(destination) == JFileChooser.APPROVE_OPTION)
				{
					config.setValue("destinationPath", fc.getSelectedFile().getAbsolutePath());
					destination.setText(config.getValue("destinationPath"));
				}
			}
		});
		GridBagConstraints gbc_selectDestination = new GridBagConstraints();
		gbc_selectDestination.insets = new Insets(0, 0, 5, 0);
		gbc_selectDestination.gridx = 5;
		gbc_selectDestination.gridy = 1;
		panel_5.add(selectDestination, gbc_selectDestination);

		lblGroupName = new JLabel("Group name");
		GridBagConstraints gbc_lblGroupName = new GridBagConstraints();
		gbc_lblGroupName.anchor = GridBagConstraints.EAST;
		gbc_lblGroupName.insets = new Insets(0, 0, 5, 5);
		gbc_lblGroupName.gridx = 0;
		gbc_lblGroupName.gridy = 2;
		panel_5.add(lblGroupName, gbc_lblGroupName);

		groupName = new JTextField();
		GridBagConstraints gbc_groupName = new GridBagConstraints();
		gbc_groupName.gridwidth = 4;
		gbc_groupName.insets = new Insets(0, 0, 5, 5);
		gbc_groupName.fill = GridBagConstraints.HORIZONTAL;
		gbc_groupName.gridx = 1;
		gbc_groupName.gridy = 2;
		panel_5.add(groupName, gbc_groupName);
		groupName.setColumns(10);

		removePresentTiles = new JCheckBox("Remove existing tiles");
		// Ticked by default, so each import deletes the group's existing tiles unless the user
		// unticks it.
		removePresentTiles.setSelected(true);
		GridBagConstraints gbc_removePresentTiles = new GridBagConstraints();
		gbc_removePresentTiles.anchor = GridBagConstraints.WEST;
		gbc_removePresentTiles.insets = new Insets(0, 0, 5, 5);
		gbc_removePresentTiles.gridx = 1;
		gbc_removePresentTiles.gridy = 3;
		panel_5.add(removePresentTiles, gbc_removePresentTiles);

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(2, 2, 0, 2);
		gbc_panel_1.weighty = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 2;
		mainPanel.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 0 };
		gbl_panel_1.rowHeights = new int[] { 0 };
		gbl_panel_1.columnWeights = new double[] { 1.0 };
		gbl_panel_1.rowWeights = new double[] { 1.0 };
		panel_1.setLayout(gbl_panel_1);

		scrollProcessLog = new JScrollPane();
		GridBagConstraints gbc_scrollProcessLog = new GridBagConstraints();
		gbc_scrollProcessLog.insets = new Insets(5, 5, 5, 5);
		gbc_scrollProcessLog.weighty = 1.0;
		gbc_scrollProcessLog.fill = GridBagConstraints.BOTH;
		gbc_scrollProcessLog.gridx = 0;
		gbc_scrollProcessLog.gridy = 0;
		panel_1.add(scrollProcessLog, gbc_scrollProcessLog);
		// log scrolls this pane's list to its last line, so both must exist before the
		// constructor's first log call; they are created last here.
		scrollProcessLog.setAutoscrolls(true);

		processLog = new JList();
		scrollProcessLog.setViewportView(processLog);
	}
}
