/*
 * Keeps two parallel lists: items holds File objects and the adapter holds their labels. open
 * rebuilds both together, so a clicked position indexes each of them. open first runs from
 * onCreateView with the storage root and runs again on each later folder change. setDelegate must
 * be called before onCreateView, since open reports the folder name to the delegate at once.
 */
package dev.converge.xtreme.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A file browser over the device's storage: folders first, then files, each by name. A tapped
 * folder opens, the ".." entry goes back up (never above the storage root), and a tapped file is
 * handed to the delegate.
 */
public class DirectoryFragment extends Fragment {

    public interface DocumentSelectActivityDelegate {
        void didSelectFiles(DirectoryFragment fragment, ArrayList<String> files);

        void startDocumentSelectActivity();

        void updateToolBarName(String name);
    }

    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Aligned by position with the adapter's labels; whenever a ".." row is shown, index 0 holds
     * the parent folder.
     */
    private final ArrayList<File> items = new ArrayList<>();
    private DocumentSelectActivityDelegate delegate;
    private ArrayAdapter<String> adapter;

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickListener());
        open(root);
        return list;
    }

    private void open(File dir) {
        items.clear();
        adapter.clear();
        // At the root no ".." row is added, so the list cannot climb above it.
        if (!dir.equals(root)) {
            items.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles gives null for a folder that cannot be read, and the list then shows only the
        // ".." row.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new FolderFirstComparator());
            for (File file : files) {
                items.add(file);
                // A trailing slash marks folders, so a folder named configs shows as "configs/".
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        delegate.updateToolBarName(dir.getName());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = items.get(position);
            // The ".." row holds a directory too, so going up takes this same branch.
            if (file.isDirectory()) {
                open(file);
            } else {
                ArrayList<String> files = new ArrayList<>();
                files.add(file.getAbsolutePath());
                delegate.didSelectFiles(DirectoryFragment.this, files);
            }
        }
    }

    static class FolderFirstComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            // In a mixed pair the folder sorts first; otherwise names compare ignoring case, so
            // "a.txt" comes before "B.txt".
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }
}
