/*
 * Bridges Play Games achievements to native code through MTFPJNI events named
 * MTFPAchievementEvent, whose first parameter is an action code: 1 for any failure with its status
 * code, 2 for a finished unlock with 0, 3 for a finished full load, 4 for a single lookup with a
 * boolean. Public calls start a Task on the achievements client of the sign-in object taken from
 * GameHelper and return at once, so answers arrive only through these events. loadAchievement and
 * getAchievement both run onAchievementsLoaded, which keeps an in-memory list of ids and states,
 * built from the first non-empty load and then refreshed by id.
 */
package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

class MTFPAchievement
{
    private Activity activity = null;
    /**
     * Taken once from the GameHelper in the constructor; every call reaches the achievements
     * client through it.
     */
    private MTFPGoogleSignIn signIn = null;
    /**
     * Null until a load returns a non-empty buffer; keeps the order and ids of that first buffer.
     */
    ArrayList<AchievementState> achievements = null;
    /**
     * These constants serve as action codes, event parameter indexes and loop starts alike.
     */
    private final int codeZero = 0;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;  
    private boolean cleanedUp = false;
    private boolean loadAll = false;
    /**
     * Set once by the first non-empty load; later loads only update the states of ids already in
     * the list.
     */
    private boolean achievementsCached = false;
    /**
     * Id for a single lookup, null for a full load; copied into a local before each load starts.
     */
    private String achievementIdFilter = null;

    public MTFPAchievement(Activity activity, GameHelper helper)
    {
        logAchievement("MTFPAchievement");
        this.activity  = activity;
        this.signIn = helper.getSignIn(); 
    }

    public void CleanUp()
    {
        cleanedUp = true;
    }

    /**
     * Clears the id filter and starts a full load; returns 0 at once, and completion arrives as
     * action 3.
     */
    public int loadAchievement()
    {
        achievementIdFilter = null;
        loadAll = true;
        onAchievementsLoaded();
        return codeZero;
    }

    /**
     * Returns 0 at once. The id is kept in a field that onAchievementsLoaded hands to its load
     * callback, and the answer arrives as action 4 with a boolean.
     */
    public int getAchievement(String achievementId)
    {
        achievementIdFilter = achievementId;
        loadAll = false;
        onAchievementsLoaded();
        return codeZero;
    }

    /**
     * Opens the Play Games achievements screen through the activity with request code
     * REQUEST_ACHIEVEMENTS, so its result comes back to that activity's onActivityResult; a
     * failure to get the intent is reported as action 1.
     */
    public void showAchievement()
    {
        signIn.getAchievementsClient().getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        activity.startActivityForResult(intent, MTFPJNI.REQUEST_ACHIEVEMENTS);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        handleError(e);
                    }
                });
    }

    /**
     * Returns 0 before the unlock finishes; success is reported as action 2 with a second value of
     * 0, failure as action 1 with the status code.
     */
    public int unlockAchievement(String achievementId)
    {
        signIn.getAchievementsClient().unlockImmediate(achievementId)
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void v)
                    {
                        sendIntPair(codeTwo, codeZero);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        handleError(e);
                    }
                });
        
        return codeZero;
    }

    public void onAchievementsLoaded()
    {
        // Each load answers the request that started it, even when another one starts meanwhile.
        final boolean requestedAll = loadAll;
        final String requestedId = achievementIdFilter;
        // Passing false to load lets the client answer from its cached data instead of forcing a
        // fetch from the server.
        signIn.getAchievementsClient().load(false)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>()
                {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData)
                    {
                        AchievementBuffer achievementBuffer = achievementBufferAnnotatedData.get();
                        int bufferSize = achievementBuffer.getCount();

                        // An empty buffer leaves the cache as it was. A full load still reports
                        // action 3, and a lookup answers from the cache, or false without one.
                        if(bufferSize > 0)
                        {
                            // First non-empty load: builds one entry per buffer item holding its
                            // id and state.
                            if(!achievementsCached)
                            {
                                achievementsCached = true;
                                achievements = new ArrayList<AchievementState>();
                                for(int i = codeZero; i < bufferSize; i++)
                                {
                                    achievements.add(new AchievementState());
                                    achievements.get(i).state 
                                            = achievementBuffer.get(i).getState();
                                    achievements.get(i).achievementId
                                            = achievementBuffer.get(i).getAchievementId();
                                }
                            }
                            else
                            {
                                // Later loads: each buffer id is searched linearly in the list and
                                // its state updated; ids absent from the first load are not added.
                                int j;
                                for(int i = codeZero; i < bufferSize; i++)
                                {
                                    String aid 
                                            = achievementBuffer.get(i).getAchievementId();
                                    for(j = codeZero; j < achievements.size(); j++)
                                    {
                                        if(aid.equals(achievements.get(j).achievementId))
                                        {
                                            achievements.get(j).state 
                                                    = achievementBuffer.get(i).getState();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if(!requestedAll)
                        {
                            boolean achieved = false;
                            for(int i = codeZero; achievements != null && i < achievements.size(); i++)
                            {
                                // equals is called on the stored id, so a null requestedId simply
                                // matches nothing.
                                if(achievements.get(i).achievementId.equals(requestedId))
                                {
                                    // An id that is not found reports false.
                                    if(achievements.get(i).state == Achievement.STATE_UNLOCKED)
                                    {
                                        achieved = true;
                                    }
                                    break;
                                } 
                            }
                            sendResult(codeFour,achieved);
                        }
                        else
                        {
                            sendStatus(codeThree);
                        }
                        // Release frees the buffer's data, so it comes after every read of the
                        // buffer above.
                        achievementBuffer.release();
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        handleError(e);
                    }
                });

    }

    /**
     * Every failure, whatever call started it, is reported as action 1; an ApiException supplies
     * its status code, any other exception CommonStatusCodes.ERROR.
     */
    public void handleError(Exception e)
    {
        int errorCode = CommonStatusCodes.ERROR;

        if(e instanceof ApiException)
        {
            errorCode = ((ApiException) e).getStatusCode();
        }
        
        sendError(codeOne, errorCode);
    }

    /**
     * Builds a two-int event; sendError below has the same layout and differs only in what the
     * second int means.
     */
    private void sendIntPair(int action, int success)
    {
        MTFPEvent mtfpEvent = new MTFPEvent("MTFPAchievementEvent", 2);
        mtfpEvent.setParameter(codeZero, mtfpEvent.new IntParameter(action));
        mtfpEvent.setParameter(codeOne, mtfpEvent.new IntParameter(success));
        MTFPJNI.notifyEvent(mtfpEvent);
    }

    private void sendError(int action, int error)
    {
        MTFPEvent mtfpEvent = new MTFPEvent("MTFPAchievementEvent", 2);
        mtfpEvent.setParameter(codeZero, mtfpEvent.new IntParameter(action));
        mtfpEvent.setParameter(codeOne, mtfpEvent.new IntParameter(error));
        MTFPJNI.notifyEvent(mtfpEvent);
    }

    /**
     * Same two-slot event, but the second slot is a boolean parameter carrying the lookup answer.
     */
    private void sendResult(int action, boolean isUnlocked)
    {
        MTFPEvent mtfpEvent = new MTFPEvent("MTFPAchievementEvent", 2);
        mtfpEvent.setParameter(codeZero, mtfpEvent.new IntParameter(action));
        mtfpEvent.setParameter(codeOne, mtfpEvent.new BoolParameter(isUnlocked));
        MTFPJNI.notifyEvent(mtfpEvent);
    }
        
    /**
     * One-slot event carrying only the action code, used when a full load completes.
     */
    private void sendStatus(int action)
    {
        MTFPEvent mtfpEvent = new MTFPEvent("MTFPAchievementEvent", 1);
        mtfpEvent.setParameter(codeZero, mtfpEvent.new IntParameter(action));
        MTFPJNI.notifyEvent(mtfpEvent);
    }
        
    /**
     * Routes through BuildModeLogger with a fixed tag and message prefix.
     */
    private void logAchievement(String message)
    {
        BuildModeLogger.verbose("MTFPAchievement", "Achievement: " + message);
    }

    /**
     * One cached achievement: state holds the value from getState and stays 0 until filled in, and
     * achievementId is its id.
     */
    class AchievementState
    {
        int state = 0;
        String achievementId = null;
    }
}
