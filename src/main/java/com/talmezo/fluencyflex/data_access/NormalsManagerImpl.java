/*
 * Keeps a process-wide in-memory cache of normals in three groups: for the current user, per
 * client facility id, and per client facility id then worktype id. It also keeps a map from normal
 * id to the version whose content has been stored locally. The three load methods act only when
 * the current user's "CanUseFESR" setting equals "true" in any case. They fetch lists on a shared
 * background pool, download content when needToUpdateContent asks for it, and add a normal to a
 * group only once its content is stored at the listed version. getNormals merges the groups for
 * one facility and worktype, and getContent reads local storage, both when subscribed.
 * loadNormalsDataOnLogin restores the version map and the facility and worktype groups from local
 * storage; clearNormalsDataOnLogout empties the three groups but keeps the version map.
 */
package com.talmezo.fluencyflex.data_access;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.NormalContent;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.InternalNormalsManager;
import com.talmezo.fluencyflex.data_access.local_storage.NormalLocalStorage;

import rx.Observable;
import rx.functions.Func0;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every static collection below is guarded by synchronizing on that collection itself, and every
 * access in this class does so.
 */
public class NormalsManagerImpl implements NormalsManager, InternalNormalsManager
{
    private static final Logger logger = LoggerFactory.getLogger( NormalsManagerImpl.class.getSimpleName() );

    /**
     * A set, so a normal listed again on a later load is kept once, as decided by Normal's equals
     * and hashCode.
     */
    private static final Set<Normal> userNormals = new HashSet<Normal>();
    private static final Map<Long, Set<Normal>> cfNormals = new HashMap<Long, Set<Normal>>();
    /**
     * Outer key is the client facility id and inner key the worktype id. loadNormalsForWorktypes
     * builds it this way and getNormals reads it this way.
     */
    private static final Map<Long, Map<Long, Set<Normal>>> worktypeNormals = new HashMap<Long, Map<Long, Set<Normal>>>();
    /**
     * Written to local storage after each content save and replaced from local storage at login,
     * so it outlives logout.
     */
    private static final Map<Long, String> normalContentDownloaded = new HashMap<Long, String>(); // k=Id, v=version

    /**
     * Gson needs this generic type to save and read the map with its Long keys and String values,
     * which a plain HashMap class would not carry.
     */
    private static final Type normalContentDownloadedMapType = new TypeToken<HashMap<Long, String>>() {}.getType();

    /**
     * Shared by the three load methods and created once in the static block below.
     */
    private static ExecutorService threadPool;

    // Downloader pool with one thread per processor; idle threads time out.
    static
    {

        int minimumPoolSize = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are equal, and the deque is unbounded, so extra tasks queue
        // rather than start threads. On 4 processors at most 4 loads run at once and a fifth
        // waits.
        int maximumPoolSize = Runtime.getRuntime().availableProcessors();
        long keepAliveTime = 5; // Any idle thread that waits for more than this time will release resources
        TimeUnit unit = TimeUnit.SECONDS;
        LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("NormalsDownloader-%d").build();
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor( minimumPoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory );
        // Lets even core threads end after 5 idle seconds, so the pool holds no threads between
        // loads.
        threadPoolExecutor.allowCoreThreadTimeOut( true );
        threadPool = ( ExecutorService ) threadPoolExecutor;
    }

    /**
     * Use this to check if the normal's content needs an update from server.
     * @param normal - the normal whose content needs verification.
     * @return true if content needs to be downloaded; false otherwise.
     */
    private boolean needToUpdateContent( final Normal normal )
    {
        // The whole check, including the local storage lookup, runs under the version map lock, so
        // it cannot interleave with the update in saveNormalContent.
        synchronized( normalContentDownloaded )
        {
            String ver = normalContentDownloaded.get( normal.getId() );
            // The four cases: no recorded version, download; same version but content missing
            // locally, download; same version and present, skip; different version, download. For
            // example, recorded "2" against a normal at "3" takes the mismatch branch.
            if( ver == null )
            {
                logger.info( "Normal needs its content downloaded: " + normal );
                return true;
            }
            else if( normal.getVersion().equals( ver ) )
            {
                // check local repo for normal content.
                if( !InternalDependencyInjectionDelegate.getInternalDataAccessComponent().normalLocalStorage().hasNormalContent( normal ) )
                {
                    logger.info( "Normal content not found in local repo. Will download: " + normal );
                    return true; // Download normal content
                }
                else
                {
                    logger.info( "Normal content up-to-date, won't download: " + normal );
                }
            }
            else
            {
                logger.info( "Normal content version mismatch, will download to overwrite old (" + ver + ") with : " + normal );
                return true;
            }
            return false;
        }
    }

    /**
     * Writes the content before recording its version, so the map only names content whose save
     * call has already returned.
     */
    private void saveNormalContent( final NormalContent content )
    {
        NormalLocalStorage normalLocalStorage = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().normalLocalStorage();
        normalLocalStorage.saveNormalContent( content );
        synchronized( normalContentDownloaded )
        {
            normalContentDownloaded.put( content.getId(), content.getVersion() );
            // The full map is written each time, so local storage holds every recorded version
            // after each download.
            normalLocalStorage.saveNormalContentDownloadMap( normalContentDownloaded, normalContentDownloadedMapType );
        }
    }

    @Override
    public void clearNormalsDataOnLogout()
    {
        // The groups are cleared one at a time under their own locks. The version map and local
        // storage are left alone, so content downloaded before logout still counts as current on
        // the next load.
        logger.info( "Will clear normals at logout" );
        synchronized( worktypeNormals )
        {
            worktypeNormals.clear();
        }
        synchronized( cfNormals )
        {
            cfNormals.clear();
        }
        synchronized( userNormals )
        {
            userNormals.clear();
        }
    }

    @Override
    public Observable<Optional<NormalContent>> getContent( final Normal normal )
    {
        // defer postpones the local storage read until subscription and repeats it for each
        // subscriber, so a later subscriber sees content saved in between.
        return Observable.defer( new Func0<Observable<Optional<NormalContent>>>()
        {
            @Override
            public Observable<Optional<NormalContent>> call()
            {
                return Observable.just( InternalDependencyInjectionDelegate.getInternalDataAccessComponent().normalLocalStorage().getNormalContent( normal ) );
            }
        } );
    }

    @Override
    public Observable<List<Normal>> getNormals( final ClientFacility clientFacility, final Worktype worktype )
    {
        return Observable.defer( new Func0<Observable<List<Normal>>>() {
            @Override
            public Observable<List<Normal>> call()
            {
                // A fresh list is built on every subscription. Each group is copied under its own
                // lock, so the result is a snapshot. Since a List is used, a normal present in two
                // groups appears twice.
                final List<Normal> normals = new ArrayList<Normal>();
                // User Normals
                synchronized( userNormals )
                {
                    normals.addAll( userNormals );
                }
                // Worktype Normals
                synchronized( worktypeNormals )
                {
                    // A facility with no entry, or a worktype with none under it, adds nothing.
                    // For example, 2 user normals, no worktype map for the facility and 3 facility
                    // normals give a list of 5.
                    Map<Long, Set<Normal>> wtNormals = worktypeNormals.get( clientFacility.getClientFacilityId() );
                    if( wtNormals != null )
                    {
                        Set<Normal> wt = wtNormals.get( worktype.getWorktypeId() );
                        if( wt != null )
                        {
                            normals.addAll( wt );
                        }
                    }
                }
                // CF
                synchronized( cfNormals )
                {
                    Set<Normal> cfn = cfNormals.get( clientFacility.getClientFacilityId() );
                    if( cfn != null )
                    {
                        normals.addAll( cfn );
                    }
                }
                logger.debug( "Providing normals: " + normals );
                return Observable.just( normals );
            }
        } );
    }

    @Override
    public void loadNormalsDataOnLogin()
    {
        // Determine whether or not the current user is using FESR app on this device, and continue to fetch normals only in that case.
        UserSetting enabled = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get( "CanUseFESR" );
        // Needs a logged-in user, because the current user and its settings are read directly. A
        // missing setting or any value other than "true" skips the whole load.
        if( enabled != null && enabled.getValue().equalsIgnoreCase( "true" ) )
        {
            logger.info( "Will load normals data on login" );
            NormalLocalStorage normalLocalStorage = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().normalLocalStorage();
            Optional<Map<Long, String>> downloadMapCandidate = normalLocalStorage.getNormalContentDownloadMap( normalContentDownloadedMapType );
            // When storage holds a map, clear and putAll replace the in-memory versions entirely,
            // so entries absent from the stored map are dropped.
            if( downloadMapCandidate.isPresent() )
            {
                Map<Long, String> downloadMap = downloadMapCandidate.get();
                synchronized( normalContentDownloaded )
                {
                    normalContentDownloaded.clear();
                    normalContentDownloaded.putAll( downloadMap );
                }
            }
            // FESR - load these too.
            if( normalLocalStorage.loadLocalCfNormals() != null )
            {
                synchronized( cfNormals )
                {
                    // putAll adds to what is cached and replaces the set for each facility id
                    // found in storage. Facilities not in storage keep their current sets.
                    cfNormals.putAll( normalLocalStorage.loadLocalCfNormals() );
                }
            }
            if( normalLocalStorage.loadLocalWtNormals() != null )
            {
                synchronized( worktypeNormals )
                {
                    worktypeNormals.putAll( normalLocalStorage.loadLocalWtNormals() );
                }
            }
        }
    }

    @Override
    public void loadNormalsForClientFacilities( final List<ClientFacility> clientFacilities )
    {
        logger.info("Will check if need to fetch normals for client facilities");
        // Determine whether or not the current user is using FESR app on this device, and continue to fetch normals only in that case.
        UserSetting enabled = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get( "CanUseFESR" );
        if( enabled != null && enabled.getValue().equalsIgnoreCase( "true" ) )
        {
            // The work runs on the pool, so this returns before any list is fetched. Callers see
            // the new normals only through later getNormals calls.
            threadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    for( ClientFacility cf : clientFacilities )
                    {
                        List<Normal> standardsListForCF = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getStandardsListService().invokeGetStandardsListForCF(cf);
                        logger.debug("Normals for "+cf+": "+standardsListForCF);
                        for( Normal s : standardsListForCF )
                        {
                            // A normal enters the facility group only if its content is current
                            // already or is downloaded here at the listed version.
                            if( needToUpdateContent( s ) ) // Download normal content
                            {
                                NormalContent standardContent = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getStandardContentService().invokeGetStandardContent( s.getId() );
                                // If the downloaded content's version differs from the list,
                                // nothing is saved and the normal is left out. For example, listed
                                // "5" against content at "4" is skipped until a later load.
                                if( standardContent != null && standardContent.getVersion().equals(s.getVersion()) )
                                {
                                    saveNormalContent( standardContent );
                                    synchronized( cfNormals )
                                    {
                                        Set<Normal> standards = cfNormals.get( cf.getClientFacilityId() );
                                        if( standards == null )
                                        {
                                            standards = new HashSet<Normal>();
                                        }
                                        standards.add( s );
                                        // The put is what stores a set created just above.
                                        // Existing sets are added to, not replaced, so a normal no
                                        // longer listed stays cached until logout clears the map.
                                        cfNormals.put( cf.getClientFacilityId(), standards );
                                    }
                                }
                            }
                            else // Content already downloaded.
                            {
                                synchronized( cfNormals )
                                {
                                    Set<Normal> standards = cfNormals.get( cf.getClientFacilityId() );
                                    if( standards == null )
                                    {
                                        standards = new HashSet<Normal>();
                                    }
                                    standards.add( s );
                                    cfNormals.put( cf.getClientFacilityId(), standards);
                                }
                            }
                        }
                    }
                    synchronized( cfNormals )
                    {
                        // Runs once after all facilities. The whole facility map is saved under
                        // its lock, so no other task changes it during the save.
                        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().normalLocalStorage().saveCfNormalListMap( cfNormals );
                    }
                }
            });
        }
    }

    @Override
    public void loadNormalsForUser()
    {
        // The user is captured before the task is queued, so the task fetches for the user current
        // at call time even if it runs later.
        final User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        logger.info( "Will check if need to fetch normals for " + user.getUsername() );
        // Determine whether or not the current user is using FESR app on this device, and continue to fetch normals only in that case.
        UserSetting enabled = user.getSettings().get( "CanUseFESR" );
        if( enabled != null && enabled.getValue().equalsIgnoreCase( "true" ) )
        {
            // Unlike the facility and worktype groups, the user group is not written to local
            // storage here or restored at login, so it fills only when this task runs.
            threadPool.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    logger.info( "Will fetch normals for " + user.getUsername() );
                    List<Normal> standardsList = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getStandardsListService().invokeGetStandardsListForUser(user);
                    logger.debug( "Normals for user: " + standardsList );
                    for( Normal standard : standardsList )
                    {
                        if( needToUpdateContent(standard) ) // Check whether we've already downloaded this content.
                        {
                            NormalContent standardContent = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getStandardContentService().invokeGetStandardContent(standard.getId());
                            // Same rule as for facilities: a content version that differs from the
                            // list's keeps the normal out of the user group.
                            if( standardContent != null && standardContent.getVersion().equals(standard.getVersion()) )
                            {
                                saveNormalContent( standardContent );
                                synchronized( userNormals )
                                {
                                    userNormals.add( standard );
                                }
                            }
                        }
                        else // already cached
                        {
                            synchronized( userNormals )
                            {
                                userNormals.add( standard );
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadNormalsForWorktypes( final ClientFacility clientFacility, final List<Worktype> worktypes )
    {
        logger.info("Will check if need to fetch normals for worktypes");
        // Determine whether or not the current user is using FESR app on this device, and continue to fetch normals only in that case.
        UserSetting enabled = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get( "CanUseFESR" );
        if( enabled != null && enabled.getValue().equalsIgnoreCase( "true" ) )
        {
            // All given worktypes are filed under the one clientFacility passed in.
            threadPool.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    logger.info( "Will fetch normals for worktypes" );
                    synchronized( worktypeNormals )
                    {
                        Map<Long, Set<Normal>> map = worktypeNormals.get( clientFacility.getClientFacilityId() );
                    }
                    // Each worktype's list is fetched and checked in turn, in the order the list
                    // gives, on a single pool thread.
                    for( Worktype worktype : worktypes )
                    {
                        List<Normal> standardsList = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getStandardsListService().invokeGetStandardsListForWorktype(worktype);
                        logger.debug("Normals for "+worktype+": "+standardsList);
                        for( Normal standard : standardsList )
                        {
                            if( needToUpdateContent( standard ) ) // Check whether we've already downloaded this content.
                            {
                                NormalContent standardContent = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getStandardContentService().invokeGetStandardContent(standard.getId());
                                if( standardContent != null && standardContent.getVersion().equals(standard.getVersion()) )
                                {
                                    saveNormalContent( standardContent );
                                    synchronized( worktypeNormals )
                                    {
                                        // Builds the two-level path on demand, so both puts are
                                        // needed because either level may be new. For example,
                                        // facility 7 with no entry and worktype 3 yield the map
                                        // {3: {standard}} stored under 7.
                                        Map<Long, Set<Normal>> map = worktypeNormals.get( clientFacility.getClientFacilityId() );
                                        if( map == null )
                                        {
                                            map = new HashMap<Long, Set<Normal>>();
                                        }
                                        Set<Normal> set = map.get( worktype.getWorktypeId() );
                                        if( set == null )
                                        {
                                            set = new HashSet<Normal>();
                                        }
                                        set.add( standard );
                                        map.put( worktype.getWorktypeId(), set );
                                        worktypeNormals.put( clientFacility.getClientFacilityId(), map );
                                    }
                                }
                            }
                            else
                            {
                                // Content already current: the normal is filed the same way
                                // without downloading.
                                synchronized( worktypeNormals )
                                {
                                    Map<Long, Set<Normal>> map = worktypeNormals.get( clientFacility.getClientFacilityId() );
                                    if( map == null )
                                    {
                                        map = new HashMap<Long, Set<Normal>>();
                                    }
                                    Set<Normal> set = map.get( worktype.getWorktypeId() );
                                    if( set == null )
                                    {
                                        set = new HashSet<Normal>();
                                    }
                                    set.add( standard );
                                    map.put( worktype.getWorktypeId(), set );
                                    worktypeNormals.put( clientFacility.getClientFacilityId(), map );
                                }
                            }
                        }
                    }
                    synchronized( worktypeNormals )
                    {
                        // The whole worktype map is saved once after every worktype, under its
                        // lock.
                        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().normalLocalStorage().saveWorkTypeNormalListMap( worktypeNormals );
                    }
                }
            } );
        }
    }
}
