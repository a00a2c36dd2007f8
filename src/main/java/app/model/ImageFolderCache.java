/*
 * Collects image paths under their folder name in a LinkedHashMap, so folders keep first-seen
 * order and paths keep add order, then turns each group into one ImageBean; clear() empties every
 * group at once.
 */
package app.model;

import com.drabeto.wallpaper.bean.ImageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local gallery's images grouped by the name of their parent folder, in the order added.
 */
public class ImageFolderCache {

    private static ImageFolderCache instance;
    private final LinkedHashMap<String, ArrayList<String>> folderImages = new LinkedHashMap<>();

    public static ImageFolderCache getInstance() {
        if (instance == null) {
            instance = new ImageFolderCache();
        }
        return instance;
    }

    private ImageFolderCache() {
    }

    public void addImage(String folderName, String path) {
        ArrayList<String> paths = folderImages.get(folderName);
        // A list is created only when its first path arrives, so every stored list holds at least
        // one path, which buildFolders relies on for get(0).
        if (paths == null) {
            paths = new ArrayList<>();
            folderImages.put(folderName, paths);
        }
        paths.add(path);
    }

    public void clear() {
        folderImages.clear();
    }

    public LinkedHashMap<String, ArrayList<String>> getFolderImages() {
        // Returns the live map, not a copy; changes made through it alter the cache itself.
        return folderImages;
    }

    /**
     * One entry per folder with its first image and its count, the fullest folder first.
     */
    public ArrayList<ImageBean> buildFolders() {
        ArrayList<ImageBean> folders = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> entry : folderImages.entrySet()) {
            folders.add(new ImageBean(entry.getKey(), entry.getValue().get(0), entry.getValue().size()));
        }
        Collections.sort(folders, new Comparator<ImageBean>() {
            @Override
            public int compare(ImageBean a, ImageBean b) {
                // Sorts by count, largest first; Collections.sort is stable, so folders A(2),
                // B(5), C(2) come out as B, A, C.
                return b.getImageCounts() - a.getImageCounts();
            }
        });
        return folders;
    }
}
