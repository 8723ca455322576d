/*
 * Holds a title and five lists of JobsDataItem, all initialized non-null so that callers can
 * iterate or add without null checks.
 */
package de.telsalix.server.response;

import de.telsalix.domain.JobsDataItem;

import java.util.ArrayList;

public class JobsHomeResult {

    public String title = "";
    public ArrayList<JobsDataItem> activities = new ArrayList<>();
    public ArrayList<JobsDataItem> specialities = new ArrayList<>();
    public ArrayList<JobsDataItem> positions = new ArrayList<>();
    public ArrayList<JobsDataItem> foreigns = new ArrayList<>();
    public ArrayList<JobsDataItem> employmentTypes = new ArrayList<>();
}
