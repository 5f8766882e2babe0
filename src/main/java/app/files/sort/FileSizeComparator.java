/*
 * Orders File objects for a sorted listing. Directories are grouped before or after plain files
 * according to directoriesFirst, then plain files are ordered by byte length, ascending or
 * descending. Two non-files compare as equal, so a stable sort such as List.sort keeps their
 * existing order.
 */
package app.files.sort;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.util.Comparator;

public class FileSizeComparator implements Comparator {
    public boolean directoriesFirst;
    public boolean ascending;

    public FileSizeComparator(boolean directoriesFirst, boolean ascending){

        this.directoriesFirst=directoriesFirst;
        this.ascending = ascending;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int compare(Object first, Object second){

        // Both arguments are cast to File; any other element type throws ClassCastException.
        File one = (File) first;
        File two = (File) second;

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

        long sizeOne = one.length();
        long sizeTwo = two.length();
        int result = 0;

        if(ascending){

            // Unlike the date and name comparators, this requires both entries to be plain files.
            // A pair of directories keeps result 0, so directory sizes never affect the order.
            if(one.isFile() && two.isFile()){
                result = Long.compare(sizeOne, sizeTwo);
            }
        }else{

            if(one.isFile() && two.isFile()){
                // Sizes 10 and 20 give -(-1) = 1, placing the larger file first.
                result = -Long.compare(sizeOne, sizeTwo);
            }
        }
        return result;
    }
}
