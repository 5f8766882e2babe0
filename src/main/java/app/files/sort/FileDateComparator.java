/*
 * Orders File objects for a sorted listing. Directories are first grouped before or after plain
 * files, depending on directoriesFirst, and entries of the same kind are then ordered by
 * last-modified time, ascending or descending. Each call queries the file system again through
 * isFile and lastModified.
 */
package app.files.sort;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.util.Comparator;

/**
 * A raw Comparator: compare casts both arguments to File, so sorting any other element type throws
 * ClassCastException.
 */
public class FileDateComparator implements Comparator {
    public boolean directoriesFirst;
    public boolean descending;

    public FileDateComparator(boolean directoriesFirst, boolean descending){

        this.directoriesFirst=directoriesFirst;
        this.descending = descending;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int compare(Object first, Object second){

        File one = (File) first;
        File two = (File) second;

        // isFile is false for directories and for paths that don't exist, so either of these,
        // paired with a plain file, settles the order here before any date is read.
        if(directoriesFirst){

            if(!one.isFile() && two.isFile())
                return -1;
            else if(one.isFile() && !two.isFile())
                return 1;
        }else{

            if(!one.isFile() && two.isFile())
                return 1;
            else if(one.isFile() && !two.isFile())
                return -1;
        }

        long dateOne = one.lastModified();
        long dateTwo = two.lastModified();
        int result = 0;

        if(descending){
            // Mixed pairs have already returned, so this holds here. Negating flips the order:
            // times 100 and 200 give -(-1) = 1, putting the newer entry first.
            if(one.isFile()==two.isFile()){
                result = -Long.compare(dateOne, dateTwo);
            }
        }else{
            if(one.isFile()==two.isFile()){
                result = Long.compare(dateOne, dateTwo);
            }
        }
        return result;
    }

}
