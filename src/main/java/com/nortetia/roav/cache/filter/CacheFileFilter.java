package com.nortetia.roav.cache.filter;

import java.io.File;

/**
 * Filter for cache directories
 *
 */
public interface CacheFileFilter {

    /**
     * Filter accepting all files
     */
    AcceptAllFilter ACCEPT_ALL = new AcceptAllFilter();

    /**
     * Decides whether directory is accepted or not.
     *
     * @param cacheFileDirectory directory to filter
     * @return true if directory should be accepted, otherwise false
     */
    boolean accept(File cacheFileDirectory);

    /**
     * Accept whole CacheFileDirectory
     */
    class AcceptAllFilter implements CacheFileFilter {
        /**
         * Returns true for every argument, including a null directory, since the argument is never
         * read.
         */
        @Override public boolean accept(File cacheFileDirectory) {
            return true;
        }
    }

    /**
     * Accepts all directories except those nested with the base directory (in either direction)
     */
    abstract class PathExcludeFilter implements CacheFileFilter {

        /**
         * Get base directory of exclusion..
         *
         * @return base directory to exclude
         */
        protected abstract File getBaseDir();

        @Override public boolean accept(File cacheFileDirectory) {
            File excludeDir = getBaseDir();
            return !arePathsNested(cacheFileDirectory, excludeDir);
        }

        /**
         * A prefix test on absolute paths by whole names, in both directions. With base
         * "/sdcard/app/cache", both "/sdcard/app/cache/img" and "/sdcard/app" are rejected, and so
         * is the base itself, but not "/sdcard/app/cache2".
         */
        private boolean arePathsNested(File cacheFileDirectory, File excludeDir) {
            String cacheFileDirectoryPath = cacheFileDirectory.getAbsolutePath() + File.separator;
            String excludeDirPath = excludeDir.getAbsolutePath() + File.separator;

            return cacheFileDirectoryPath.startsWith(excludeDirPath)
                    || excludeDirPath.startsWith(cacheFileDirectoryPath);
        }
    }
}
