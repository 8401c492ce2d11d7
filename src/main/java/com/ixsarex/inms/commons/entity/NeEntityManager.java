/*
 * Holds one shared instance that builds the entity service from a data source and a sequence
 * service. initialize must run first: until then getNeEntityService returns null and
 * notifyNeChanged does nothing. A change notification asks the service to reload its cached
 * entities for the given type.
 */
package com.ixsarex.inms.commons.entity;

import com.ixsarex.inms.commons.entity.dao.NeEntityDAO;
import com.ixsarex.inms.commons.entity.dao.impl.NeEntityDAOSpringImpl;
import com.ixsarex.inms.commons.entity.service.NeEntityService;
import com.ixsarex.inms.commons.entity.service.impl.NeEntityServiceImpl;
import com.ixsarex.inms.commons.utils.service.SequenceService;

import java.util.Locale;

import javax.sql.DataSource;

public class NeEntityManager {

    private final static NeEntityManager instance = new NeEntityManager();

    private Locale locale;

    private DataSource dataSource;

    private SequenceService sequenceService;

    private NeEntityService neEntityService;

    private NeEntityManager() {
    }

    public static NeEntityManager getInstance() {
        return instance;
    }

    /**
     * Stores the three arguments, then builds the DAO and the service from them. Calling it again
     * replaces the service with a new one.
     */
    public void initialize(Locale locale, DataSource dataSource,
            SequenceService sequenceService) {
        this.locale = locale;
        this.dataSource = dataSource;
        this.sequenceService = sequenceService;

        // neEntityService
        this.initializeNeEntityService();
    }

    private void initializeNeEntityService() {
        NeEntityDAO neEntityDAO = new NeEntityDAOSpringImpl(dataSource);
        this.neEntityService = new NeEntityServiceImpl(neEntityDAO, sequenceService);
    }

    /**
     * When no service exists yet the notification is dropped silently, so changes reported before
     * initialize are not reloaded.
     */
    public void notifyNeChanged(String neType) {
        if (neEntityService != null) {
            neEntityService.loadData2Cache(neType);
        }
    }

    public NeEntityService getNeEntityService() {
        return neEntityService;
    }

    /**
     * Replaces the service built by initialize. A later initialize call overwrites whatever is set
     * here.
     */
    public void setNeEntityService(NeEntityService neEntityService) {
        this.neEntityService = neEntityService;
    }

    public Locale getLocale() {
        return locale;
    }

}
