/*
 * Wraps a list of ContentItemInfo.RelatedItem so it can travel as one Serializable object; Java
 * serialization succeeds only if the list and its elements are serializable too.
 */
package id.pelvetia.com.model;

import java.io.Serializable;
import java.util.List;

public class RelatedItems implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ContentItemInfo.RelatedItem> relatedApplications;

    public List<ContentItemInfo.RelatedItem> getRelatedApplications() {
        return relatedApplications;
    }

    public void setRelatedApplications(List<ContentItemInfo.RelatedItem> relatedApplications) {
        this.relatedApplications = relatedApplications;
    }

}
