/*
 * Bridges the Play Games real-time multiplayer client to the native side by turning SDK callbacks
 * into MTFPEvent objects sent through MTFPJNI.notifyEvent, each led by an integer type code.
 * createPlayersClient fetches the local player id and reports event 6. createRoom then builds an
 * auto-match RoomConfig whose two callbacks and message listener forward to the private handlers.
 * Those handlers share and update state, roomId, room, participants, selfPlayerId and
 * startingMembers. onRoomCreated2 resolves the self participant from localPlayerId, so
 * createPlayersClient must finish first; sendData needs roomId and participants set, and leaveRoom
 * clears roomId.
 */
package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

class MTFPGooglePlayRTM {
	/**
	 * Event type codes sent as the first event parameter; typeOne and typeTwo double as values of
	 * state, and typeTwo also serves as the parameter count of the two-parameter peer events.
	 */
	private final int typeNone=0;
	private final int typeOne=1;
	private final int typeTwo=2;
	private final int typeThree=3;
	private final int typeFour=4;
	private final int typeFive=5;
	private final int typeSix=6;
	private final int typeTen=10;
	private final int typeHundred=100;
	private final int typeHundredOne=101;

	/**
	 * modeZero fills the code slots of events that carry no status, and marks success in room
	 * events.
	 */
	private final int modeZero=0;
	private final int modeOne=1;


	private final int kindZero=0;
	private final int kindOne=1;
	private final int kindTwo=2; 




	/**
	 * Set by CleanUp; connected turns true in onRoomConnected2 and false in createRoom and
	 * onLeftRoom2.
	 */
	private boolean	cleaningUp = false;
	private boolean connected = false;
	
	/**
	 * 0 when idle or after leaving, typeOne once the room is created, typeTwo once it is
	 * connected; onP2PDisconnected2 chooses its event from this value.
	 */
	private int state = 0;
	private RoomConfig roomConfig;
	/**
	 * Null until a callback passes a non-null room, and reset to null by createRoom; sendData does
	 * nothing while it is null.
	 */
	ArrayList<Participant> participants = null;

	/**
	 * Other participants captured at connection time, without the local player; createRoom clears
	 * it and onRoomConnected2 appends to it.
	 */
	ArrayList<Participant> startingMembers = new ArrayList<>();

	
	Room room = null;
	String roomId = null;

	/**
	 * Participant id of the local player inside the current room, and that participant's display
	 * name in selfGamerId.
	 */
	String selfPlayerId = null;
	String selfGamerId = null;
	
	
    /**
     * Player id from PlayersClient, written by the success listener in createPlayersClient.
     */
    String localPlayerId = null;
    
    private Activity activity = null;
	private MTFPGoogleSignIn signIn=null;
	private RealTimeMultiplayerClient realTimeClient = null;
    PlayersClient playersClient = null;
    private int playersClientState = 0;

    /**
     * Only keeps the activity and the sign-in object; realTimeClient stays null until
     * createPlayersClient runs.
     */
    public MTFPGooglePlayRTM(Activity activity,GameHelper helper){
        NoOpLogger.error("MTFPGooglePlayRTM", "[MTFPGooglePlayRTM]");
    	this.activity = activity;
    	signIn = helper.getSignIn();
    }

    /**
     * leaveRoom only calls the client when a room id is held, so this is harmless with no room.
     */
    public void CleanUp(){
    	cleaningUp = true;
    	leaveRoom();

    }

    
    private void reportError(int code) {}
    /**
     * Builds a three-parameter event of plain ints (type, code, code), for example sendEvent(2,
     * statusCode, 0) on a failed room creation.
     */
    private void sendEvent(int eventType,int eventCode1,int eventCode2){
		MTFPEvent ev = new MTFPEvent("MTFPGooglePlayRTM", 3);
		ev.setParameter(0, ev.new IntParameter(eventType));
		ev.setParameter(1, ev.new IntParameter(eventCode1));
		ev.setParameter(2, ev.new IntParameter(eventCode2));
		MTFPJNI.notifyEvent(ev);//通知処理	＜キモ
    }
    /**
     * On a failed status, only the failure event is sent and no room fields change; on success the
     * room ids are recorded first, so native code can query them when it handles the success
     * event.
     */
    private void onRoomCreated2(int statusCode, Room room) {
        if (statusCode != GamesCallbackStatusCodes.OK) {
            NoOpLogger.verbose("MTFPGooglePlayRTM","*** Error: onRoomCreated - statusCode: " + statusCode);
            reportError(statusCode);
            //引数：2(RoomCreated),_statusCode
            sendEvent(typeTwo,statusCode,modeZero);
            return;
        }

        NoOpLogger.error("MTFPGooglePlayRTM","*** Success:  onRoomCreated - statusCode: " + statusCode
                        + ")");
        
        // Marks the room as created but not yet connected, so a peer dropping now is reported as a
        // failed connection.
        state = typeOne;

        selfPlayerId = room.getParticipantId(localPlayerId);
        
        // Picks the display name of the participant whose id matches selfPlayerId; if none
        // matches, selfGamerId keeps its earlier value.
        for(Participant participant : room.getParticipants()) {
        	if(participant.getParticipantId().equals(selfPlayerId)) {
        		selfGamerId = participant.getDisplayName();
        	}
        }
        
        roomId = room.getRoomId();

        NoOpLogger.error("MTFPGooglePlayRTM","Room ID: " + roomId);
        NoOpLogger.error("MTFPGooglePlayRTM","My Player ID: " + selfPlayerId);
        NoOpLogger.error("MTFPGooglePlayRTM","My Gamer ID: " + selfGamerId);
        
        //引数：2(RoomCreated),成功
        sendEvent(typeTwo,modeZero,modeZero);
	}
	

	
    /**
     * Room state is reset and event 3 is sent whatever the status code; a failure is only logged.
     */
    private void onLeftRoom2(int statusCode, String roomId) {
        NoOpLogger.error("MTFPGooglePlayRTM","onLeftRoom, code " + statusCode);
        if (statusCode != GamesCallbackStatusCodes.OK) {
            NoOpLogger.verbose("MTFPGooglePlayRTM","*** Error: onLeftRoom, status " + statusCode);
            reportError(statusCode);
        }
        state = 0;
        connected = false;
        this.roomId = null;
        //引数：3(RoomLeft)
        sendEvent(typeThree,modeZero,modeZero);
	}



    /**
     * Only unreliable messages reach native code, as event 10 carrying sender id and payload.
     */
    private void onRealTimeMessage(RealTimeMessage rtm){
    	byte[] buf = rtm.getMessageData();
    	String sender = rtm.getSenderParticipantId();

		
		if(rtm.isReliable()) {
			// reliable messages are ignored
		}
		else {
			notifyMessage(sender, buf);
		}
    }
    

	/**
	 * A null room leaves the previous list in place rather than clearing it.
	 */
	private void updateParticipants(Room room) {
		if (room != null) {
			participants = room.getParticipants();
		}
	}
  
    /**
     * Refreshes the participant list and logs each non-self participant's status; no event is
     * sent.
     */
    private void onPeerJoined2(Room room, List<String> peers) {
    	NoOpLogger.error("MTFPGooglePlayRTM","onPeerJoined()");
        updateParticipants(room);
    	
		for(Participant participant : room.getParticipants()) {
			if(!participant.getParticipantId().equals(selfPlayerId))
	    		NoOpLogger.error("MTFPGooglePlayRTM","onPeerJoined() - status : " + participant.getStatus() + " / " + participant.getParticipantId());
    	}
    	
    }

    private void onP2PConnected2(String participantId) {
    	NoOpLogger.error("MTFPGooglePlayRTM","onP2PConnected(" + participantId + ")");
    }

    
    /**
     * Three-parameter event: type 10, sender participant id, raw message bytes.
     */
    private void notifyMessage(String sender, byte[] buf){
		MTFPEvent ev = new MTFPEvent("MTFPGooglePlayRTM", 3);
		ev.setParameter(0, ev.new IntParameter(typeTen));
		ev.setParameter(1, ev.new StringParameter(sender));
		ev.setParameter(2, ev.new BytesParam(buf));
		MTFPJNI.notifyEvent(ev);//通知処理	＜キモ
    }
    
    /**
     * On success, the starting members are captured before the participant list is refreshed, then
     * connected and state move to the connected values before event 5 is sent.
     */
    private void onRoomConnected2(int statusCode, Room room) {
        NoOpLogger.error("MTFPGooglePlayRTM","onRoomConnected()");
        if (statusCode != GamesCallbackStatusCodes.OK) {
            NoOpLogger.verbose("MTFPGooglePlayRTM","*** Error: onRoomConnected, status " + statusCode);
            reportError(statusCode);
            //引数：5(RoomConnected),_statusCode
            sendEvent(typeFive,statusCode,modeZero);
            return;
        }
        
        this.room = room;
        
        // Appends to startingMembers, which createRoom emptied before the room was requested.
        setStartingMemberList(room);
        updateParticipants(room);
        connected = true;
        
        state = typeTwo;
        //引数：5(RoomConnected),成功
        sendEvent(typeFive,modeZero,modeZero);
	}

    /**
     * Refreshes participants, logs non-self statuses, and sends event 4.
     */
    private void onRoomConnecting2(Room room) {
        NoOpLogger.error("MTFPGooglePlayRTM","onRoomConnecting()");
        updateParticipants(room);
    	
		for(Participant participant : room.getParticipants()) {
			if(!participant.getParticipantId().equals(selfPlayerId))
				NoOpLogger.error("MTFPGooglePlayRTM","onRoomConnecting() - status : " + participant.getStatus() + " / " + participant.getParticipantId());
    	}
        //引数：4(RoomConnecting)
        sendEvent(typeFour,modeZero,modeZero);
	}


    private void onPeersConnected2(Room room, List<String> peers) {    	
        NoOpLogger.error("MTFPGooglePlayRTM","onPeersConnected()");
        updateParticipants(room);
     }
     
    /**
     * In state typeOne the room is still forming, so the drop is reported as a failed connection
     * (event 5, code -1); in any other state event 101 names the peer.
     */
    private void onP2PDisconnected2(String participantId) {
    	NoOpLogger.error("MTFPGooglePlayRTM","onP2PDisconnected(" + participantId + ")");
    	
    	if(state==typeOne) {
        	//引数：5(RoomConnected),-1
    		NoOpLogger.error("MTFPGooglePlayRTM","onP2PDisconnected(0)");
    		sendEvent(typeFive,-1,modeZero);
    	}else {
        	NoOpLogger.error("MTFPGooglePlayRTM","onP2PDisconnected(1)");
    		notifyPeerDisconnected(participantId);
    	}
    }

    private void onJoinedRoom2(int statusCode, Room connectedRoom) {
        NoOpLogger.verbose("MTFPGooglePlayRTM","onJoinedRoom() : " +  statusCode);
    }
    private void onConnectedToRoom2(Room room) {
        NoOpLogger.error("MTFPGooglePlayRTM","onConnectedToRoom()");
    }

	
    /**
     * Sends one event 100 per departed peer, then a single event 5 with -1; for two peers that is
     * two 100 events followed by one 5.
     */
    private void onPeerLeft2(Room room, List<String> peers) {
        NoOpLogger.error("MTFPGooglePlayRTM","onPeerLeft() : " + peers.size());

        updateParticipants(room);
        for(int i = 0;i<peers.size();i++){
        	String p = peers.get(i);
        	NoOpLogger.error("MTFPGooglePlayRTM","onPeerLeft("+p+")");
        	notifyPeerLeft(p);
        }
    	
        //引数：5(RoomConnected),-1
        sendEvent(typeFive,-1,modeZero);
    }

    /**
     * Two-parameter event: type 100 and the participant id.
     */
    private void notifyPeerLeft(String name){
		MTFPEvent ev = new MTFPEvent("MTFPGooglePlayRTM", typeTwo);
		ev.setParameter(0, ev.new IntParameter(typeHundred));
		ev.setParameter(1, ev.new StringParameter(name));


		MTFPJNI.notifyEvent(ev);//通知処理	＜キモ
	}


    /**
     * Clearing roomId makes sendData and leaveRoom no-ops; state and connected are left unchanged.
     */
    private void onDisconnectedFromRoom2(Room room) {
       	NoOpLogger.error("MTFPGooglePlayRTM","onDisconnectedFromRoom()");
       roomId = null;
    }
    
    /**
     * Disconnected peers are reported with the same event 100 as peers that left, but the
     * participant list is refreshed after the events rather than before.
     */
    private void onPeersDisconnected2(Room room, List<String> peers) {
    	NoOpLogger.error("MTFPGooglePlayRTM","onPeersDisconnected()");
		for(int i = 0;i<peers.size();i++){
			String p = peers.get(i);
			NoOpLogger.error("MTFPGooglePlayRTM","onPeersDisconnected("+p+")");

			notifyPeerLeft(p);
		}

		updateParticipants(room);
    }

	/**
	 * Two-parameter event: type 101 and the participant id.
	 */
	private void notifyPeerDisconnected(String name){
		MTFPEvent ev = new MTFPEvent("MTFPGooglePlayRTM", typeTwo);
		ev.setParameter(0, ev.new IntParameter(typeHundredOne));
		ev.setParameter(1, ev.new StringParameter(name));


		MTFPJNI.notifyEvent(ev);//通知処理	＜キモ
	}
	
    private void onRoomAutoMatching2(Room room) {
    	NoOpLogger.error("MTFPGooglePlayRTM","onRoomAutoMatching("+room+")");
		updateParticipants(room);
	}
    private void onPeerDeclined2(Room room, List<String> peers) {
// peer declined invitation
        NoOpLogger.verbose("MTFPGooglePlayRTM","onPeerDeclined()");
    }
    
    private void onPeerInvitedToRoom2(Room room, List<String> peers) {
// get notified that a peer has been invited. 
        NoOpLogger.verbose("MTFPGooglePlayRTM","onPeerInvitedToRoom()");
     }
	
    public void createPlayersClient() {
    	// Re-read on every call from the sign-in object, which nulls its client on sign-out.
    	realTimeClient = signIn.getRealTimeMultiplayerClient();

		// The players client is built once, and again after a failed lookup. Later calls re-send
		// event 6 at once, using the localPlayerId already fetched; while the lookup is pending,
		// its own event 6 follows.
		if(playersClient == null) {
			playersClientState = 0;
			playersClient = Games.getPlayersClient(activity, signIn.getAccount());
			playersClient.getCurrentPlayerId().addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String playerId) {
					localPlayerId = playerId;
					sendEvent(typeSix,modeZero,modeZero);
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// No event is sent on failure; nulling the client lets the next call rebuild
					// it and retry the lookup.
					playersClient = null;
				}
			});
		}else if(localPlayerId != null) {
		    sendEvent(typeSix,modeZero,modeZero);
		}
    }
    


    /**
     * Passed to RoomConfig.builder in createRoom; each callback forwards to the matching private
     * handler.
     */
    private RoomUpdateCallback roomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onJoinedRoom(int statusCode, Room room) {
        	onJoinedRoom2(statusCode,room);
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
        	onLeftRoom2(statusCode,roomId);
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
        	onRoomConnected2(statusCode,room);
        }

        @Override
        public void onRoomCreated(int statusCode, Room room) {
        	onRoomCreated2(statusCode,room);
        }

    };

    /**
     * Registered on the room config so each incoming message reaches onRealTimeMessage.
     */
    OnRealTimeMessageReceivedListener messageListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        	onRealTimeMessage(rtm);
        }
    };

    /**
     * Registered on the room config; each status callback forwards unchanged to its handler.
     */
    private RoomStatusUpdateCallback roomStatusCallback = new RoomStatusUpdateCallback() {



        @Override
        public void onConnectedToRoom(Room room) {
            onConnectedToRoom2(room);
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            onDisconnectedFromRoom2(room);
        }

        @Override
        public void onP2PConnected(String id) {
            onP2PConnected2(id);

        }

        @Override
        public void onP2PDisconnected(String id) {
            onP2PDisconnected2(id);
        }

        @Override
        public void onPeerDeclined(Room room, final List<String> list) {
            onPeerDeclined2(room,list);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, final List<String> list) {
            onPeerInvitedToRoom2(room,list);
        }

        @Override
        public void onPeerJoined(Room room, final List<String> list) {
            onPeerJoined2(room,list);
        }

        @Override
        public void onPeerLeft(Room room, final List<String> list) {
            onPeerLeft2(room,list);
        }

        @Override
        public void onPeersConnected(Room room, final List<String> list) {
        	onPeersConnected2(room,list);
        }

        @Override
        public void onPeersDisconnected(Room room, final List<String> list) {
        	onPeersDisconnected2(room,list);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            onRoomAutoMatching2(room);
        }

        @Override
        public void onRoomConnecting(Room room) {
            onRoomConnecting2(room);


        }
    };
	
    //===================================================
    //クリエイトルーム
    public void createRoom(int roomType,int match_kind,long seed) {
    	
    	// Drops any per-room data from an earlier room so the new connection starts empty.
    	startingMembers.clear();
    	participants=null;
    	connected = false;
    	
    	// roomType counts the local player, so opponents are one fewer; roomType 4 asks for
    	// exactly 3 auto-matched opponents, as minimum and maximum.
    	int players = roomType-1;
    	
  		NoOpLogger.error("MTFPGooglePlayRTM", "createRoom : " + players + " / " + match_kind + " / " + seed);

    	// The seed goes in as the exclusive bitmask argument of the auto-match criteria.
    	Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(players,players,seed);

        // A match_kind of 0 becomes variant -1; any other value is used as is, for example 3 stays
        // 3.
        int vari = match_kind==0?-1:match_kind;

        roomConfig = RoomConfig.builder(roomUpdateCallback)
        	    .setOnMessageReceivedListener(messageListener)
        	    .setRoomStatusUpdateCallback(roomStatusCallback)
        	    .setAutoMatchCriteria(autoMatchCriteria)
        	    .setVariant(vari)
        	    .build();

        // Any exception from the request, such as a null client, is reported at once as event 2
        // with -1; a successful request answers later through onRoomCreated2.
        try {
        	realTimeClient.create(roomConfig);
        } catch (Exception e) {
          	  NoOpLogger.error("MTFPGooglePlayRTM","Games.RealTimeMultiplayer.create Exception");
              sendEvent(typeTwo,-1,modeZero);
        }
    }
    
    /**
     * Appends without clearing, skipping the local player's entry.
     */
    public void setStartingMemberList(Room room){

		
		for(Participant participant : room.getParticipants()) {
			if(participant.getParticipantId().equals(selfPlayerId))continue;
			startingMembers.add(participant);
    	}
    	
    }
    
    /**
     * Index bound for the two getters below; valid ids run from 0 to this count minus one.
     */
    public int getStartingMemberListNum() {
    	return startingMembers.size();
    }
    

    
    /**
     * An id outside that range throws IndexOutOfBoundsException.
     */
    public String  getStartingMemberPlayerId(int id) {
    	return startingMembers.get(id).getParticipantId();
    }

    public String  getStartingMemberGamerId(int id) {
    	return startingMembers.get(id).getDisplayName();
    }

    public String getSelfPlayerId() {
  		NoOpLogger.error("MTFPGooglePlayRTM", "getSelfPlayerId : " + selfPlayerId);
    	return selfPlayerId;
    }

    public String getSelfGamerId() {
    	return selfGamerId;
    }

    public boolean isOnline(Context context) {
        // checks the activity's connectivity, not the given context's
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //メンバーを指定してデータを送信    
    public void sendData(String _id,byte[] _outMessage)
    {
        // Returns silently with no room or no participant list.
        if (roomId == null) {
            return;
        }
        
        if (participants == null) {
            return;
        }
        for (Participant p : participants) {
            if (p.getParticipantId().equals(selfPlayerId)) {
                continue;
            }

            if (p.getStatus() != Participant.STATUS_JOINED) {
                continue;
            }
        }


        // Sends one unreliable message to the single participant id passed in _id.
        realTimeClient.sendUnreliableMessage(_outMessage, roomId,_id);
    }
 
    
    /**
     * Returns 1 when a leave request was issued and 0 when no room was held; roomId is cleared at
     * once, while state and event 3 wait for onLeftRoom2.
     */
    public int leaveRoom() {
        NoOpLogger.error("MTFPGooglePlayRTM","Leaving Room : "+roomId);
        if (roomId != null) {
            realTimeClient.leave(roomConfig, roomId);
            roomId = null;
            return 1;
        }
        return 0;
        
    }

    /**
     * Leaves any current room when the host stops.
     */
    public void onStop(){
    	leaveRoom();
    }

	
}
