package com.torbelio.cameraview.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera library's chain of filters, applied in the order added.
 */
public class FilterGroup implements Filter {
    private final List<Filter> filters = new ArrayList<>();

    public void addFilter(Filter filter) {
        filters.add(filter);
    }
}
