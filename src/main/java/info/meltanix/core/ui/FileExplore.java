/*
 * An activity that browses folders starting at the external storage root. show() replaces the
 * folder, the file array and the list adapter together, and onListItemClick maps a list position
 * back to that array. The title and the extension come from intent extras keyed by this class's
 * name, and the chosen path goes back in the extra NAME + ".onFileSelect".
 */
package info.meltanix.core.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

// Lists the folders and the files of one extension; returns the picked file's path.
public class FileExplore extends ListActivity {
	private static final String NAME = FileExplore.class.getName();
	private File folder;
	private File[] files;
	private String extension;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(NAME + ".action"));
		// The dot is added here, so callers pass "txt"; a missing extra makes the suffix ".null".
		extension = "." + getIntent().getStringExtra(NAME + ".fileExtension");
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		folder = dir;
		files = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				// The suffix match is case-sensitive, and folders always pass so the user can move
				// into them.
				return f.isDirectory() || f.getName().endsWith(extension);
			}
		});
		// listFiles gives null for a folder it cannot read; an empty array leaves a list that
		// holds only "..".
		if (files == null) {
			files = new File[0];
		}
		// Files sort by path, with folders and files mixed: a.txt comes before sub.
		Arrays.sort(files);
		ArrayList<String> names = new ArrayList<String>();
		names.add("..");
		for (File f : files) {
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is always "..", which is why the other rows use position - 1.
		if (position == 0) {
			// At the filesystem root the parent is null, so ".." does nothing there.
			if (folder.getParentFile() != null) {
				show(folder.getParentFile());
			}
		} else if (files[position - 1].isDirectory()) {
			show(files[position - 1]);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(NAME + ".onFileSelect", files[position - 1].getAbsolutePath()));
			finish();
		}
	}
}
