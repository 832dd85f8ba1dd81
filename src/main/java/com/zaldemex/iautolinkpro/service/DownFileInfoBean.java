/*
 * A serializable record of a download's split count, stored size and interval values, with a
 * tab-separated toString for logging.
 */
package com.zaldemex.iautolinkpro.service;

import java.io.Serializable;
import java.util.List;

public class DownFileInfoBean implements Serializable
{

    /**
     * Public and unvalidated; it defaults to 0 when never set.
     */
    public int splitCount;

    public Long storedSize;

    public List<Long> intervalList;

    private static final long serialVersionUID = -1L;

    @Override
    public String toString()
    {
        return "splitCount:" + splitCount + "\tstoredSize:" + storedSize + "\tintervalList:" + intervalList;
    }

}
