/*
 * Orders File objects for a sorted listing. Directories go before or after plain files according
 * to directoriesFirst, and entries of the same kind are then ordered by name, ascending or
 * descending. Each call queries isFile on the file system.
 */
package app.files.sort;

import java.io.File;
import java.util.Comparator;

/**
 * compare casts both arguments to File, so any other element type throws ClassCastException.
 */
public class FileNameComparator implements Comparator {
    public boolean directoriesFirst;
    public boolean ascending;

    public FileNameComparator(boolean directoriesFirst, boolean ascending){
        this.directoriesFirst=directoriesFirst;
        this.ascending = ascending;
    }

    @Override
    public int compare(Object first, Object second){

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

        String nameOne = one.getName();
        String nameTwo = two.getName();
        int result = 0;

        if(ascending){

            // String.compareTo is case-sensitive and compares UTF-16 code units, so "B.txt" sorts
            // before "a.txt".
            if(one.isFile()==two.isFile())
                result = nameOne.compareTo(nameTwo);
        }else{

            if(one.isFile()==two.isFile())
                result = -nameOne.compareTo(nameTwo);
        }

        return result;
    }
}
