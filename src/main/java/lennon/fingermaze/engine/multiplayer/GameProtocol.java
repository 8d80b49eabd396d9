/*
 * Defines the binary message format that multiplayer games exchange over a Bluetooth socket. Each
 * message is a 7-byte big-endian header (short identifier, action byte, int body length) followed
 * by an action-specific body. Body classes turn themselves into bytes with toByte and parse bytes
 * back with fromBytes; every string is written as a short character count followed by two-byte
 * chars. Senders build a Packet with one of the create factories, which store the body's size() as
 * the header length, and then call writePacket to send header and body in one write. Receivers
 * call readHead first, then call the read method that matches the header's action with the
 * header's body length, so each message's bytes are consumed in full before the next header is
 * read.
 */
package lennon.fingermaze.engine.multiplayer;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.i2dengine.CPoint;

/* 
   Protcol

   0              1             2                4   
   0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
  |             HEAD IDENTIFIER                 |    8 bit action   | length    32 bit           |
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
  |                                                                                         |
  +                                     BODY                                                +
  |                                                                                         |
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

*/

public class GameProtocol {

    /**
     * Contract shared by every body type: size() must equal the length of toByte(), because the
     * factories put size() in the header and readers then consume exactly that many bytes.
     */
    private interface SerializeByte {
        void fromBytes(ByteBuffer bb);

        byte[] toByte();

        int size();
    }

    /**
     * Codes carried in the header's action byte, one per message type.
     */
    public enum EAction {
        NONE((byte) 0x00), 
        CONNECT((byte) 0x01),
        GAME_START((byte) 0x02),
        PLAYER_ACTION((byte) 0x03), 
        PLAYER_WIN((byte) 0x04), 
        PLAYER_DEAD((byte) 0x05),
        CONNECTED_PLAYERS((byte) 0x06),
        PLAYER_CONNECTED((byte) 0x07),
        PLAYER_DISCONNECTED((byte) 0x08),
        READY_TO_PLAY((byte) 0x09),
        SYNCRONIZE_OBJECTS((byte) 0x0a),
        SERVER_MESSAGE((byte) 0x0b);

        private byte action;

        private EAction(byte val) { 
            action = val;
        }

        public byte getAction() {
            return action;
        }

        /**
         * Linear search over all constants; a byte that matches no constant maps to NONE instead
         * of throwing, so 0x0c gives NONE. This overload takes a byte, so it does not clash with
         * the enum's built-in valueOf(String).
         */
        public static EAction valueOf(byte val) {
            EAction action = EAction.NONE;
            for(EAction act : values()) {
                if(act.action == val) {
                    action = act;
                    break;
                }
            }
            return action;
        }
    }

    public static class Head implements SerializeByte {
        /**
         * 2 bytes of ident, 1 byte of action and 4 bytes of body length add up to 7.
         */
        public static final int SIZE = 7;

        public short ident;
        public byte action;
        public int bodyLength;

        public Head() {
        }

        public Head(byte[] data) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            // Matches toByte, whose allocated buffer uses ByteBuffer's default big-endian order.
            bb.order(ByteOrder.BIG_ENDIAN);
            fromBytes(bb);
        }

        public EAction getAction() {
            return EAction.valueOf(action);
        }

        public int size() {
            return SIZE;
        }

        /**
         * Fields are read in the order toByte writes them. The buffer must have at least 7 bytes
         * remaining, or ByteBuffer throws BufferUnderflowException.
         */
        public void fromBytes(ByteBuffer bb) {
            ident = bb.getShort();
            action = bb.get();
            bodyLength = bb.getInt();
        }

        /**
         * For example, ident 0x111, action CONNECT and length 5 encode as 01 11 01 00 00 00 05.
         */
        public byte[] toByte() {            
            ByteBuffer b = ByteBuffer.allocate(SIZE);
            b.putShort(ident);
            b.put(action);
            b.putInt(bodyLength);

            return b.array();
        }
    }

    /**
     * Body holding a single string. Several message types reuse it, including ServerMessage, whose
     * factory stores message text in name.
     */
    public static class PlayerName implements SerializeByte {
        public String name;

        public PlayerName() {
        }

        public PlayerName(byte[] data) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.BIG_ENDIAN);
            fromBytes(bb);
        }

        public void fromBytes(ByteBuffer bb) {
            // The prefix counts chars, not bytes, and each char then takes two bytes.
            int length = bb.getShort();
            StringBuilder builder = new StringBuilder(length);
            for (int i = 0; i < length; i++)
                builder.append(bb.getChar());

            name = builder.toString();
        }

        /**
         * name must be set before this is called; for "Bob" the result is 2 + 3 * 2 = 8 bytes.
         */
        public int size() {
            return name.length() * 2 + 2;
        }

        /**
         * The layout is a short char count followed by each char in big-endian UTF-16 code units.
         */
        public byte[] toByte() {
            ByteBuffer b = ByteBuffer.allocate(name.length() * 2 + 2);
            b.putShort((short)name.length());
            for(int i = 0; i < name.length(); i++) {
                b.putChar(name.charAt(i));
            }

            return b.array();
        }
    }

    /**
     * Body mapping object names to positions. After a short entry count, each entry is a
     * length-prefixed name followed by two floats.
     */
    public static class SyncronizeObjects implements SerializeByte {
        public Map<String, CPoint> objects;

        public SyncronizeObjects() {
            objects = new HashMap<String, CPoint>();
        }

        public SyncronizeObjects(byte[] data) {
            objects = new HashMap<String, CPoint>();
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.BIG_ENDIAN);
            fromBytes(bb);
        }

        /**
         * Entries follow the map's iteration order. The reader puts them back into a HashMap, so
         * the order carries no meaning.
         */
        public byte[] toByte() {
            ByteBuffer b = ByteBuffer.allocate(size());
            b.putShort((short)objects.size());
            for(String name : objects.keySet()) {
                b.putShort((short)name.length());
                for(int i = 0; i < name.length(); i++) {
                    b.putChar(name.charAt(i));
                }
                CPoint point = objects.get(name);
                b.putFloat(point.fX);
                b.putFloat(point.fY);                
            }           

            return b.array();
        }

        /**
         * Adds to the existing objects map, so a repeated name keeps the last position read.
         */
        public void fromBytes(ByteBuffer bb) {
            int objCount = bb.getShort();
            for (int i = 0; i < objCount; i++) {
                int nameLength = bb.getShort();
                StringBuilder builder = new StringBuilder(nameLength);
                for (int j = 0; j < nameLength; j++) {
                    builder.append(bb.getChar());
                }
                String name = builder.toString();
                float x = bb.getFloat();
                float y = bb.getFloat();
                objects.put(name, new CPoint(x, y)); 
            }
        }

        /**
         * For example, entries "a" and "bb" give 2 + (4 + 6) + 2 * 8 = 28 bytes.
         */
        public int size() {
            int nameSize = 0;
            for(String name : objects.keySet()) {
                nameSize += (name.length() * 2 + 2);
            }
            return 2 + nameSize + objects.size() * 8;
        }
    }

    /**
     * Same wire layout as PlayerName; only the type differs.
     */
    public static class ReadyToPlay extends PlayerName {
        public ReadyToPlay() {
        }

        public ReadyToPlay(byte[] data) {
            super(data);
        }
    }


    /**
     * Body made of a short name count followed by that many length-prefixed names.
     */
    public static class PlayerList implements SerializeByte{ 
        public List<String> list;

        public PlayerList() {
            list = new ArrayList<String>();
        }

        public PlayerList(byte[] data) {
            list = new ArrayList<String>();
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.BIG_ENDIAN);
            fromBytes(bb);
        }

        public byte[] toByte() {
            ByteBuffer b = ByteBuffer.allocate(size());
            b.putShort((short)list.size());
            for(String name : list) {
                b.putShort((short)name.length());
                for(int i = 0; i < name.length(); i++) {
                    b.putChar(name.charAt(i));
                }
            }           

            return b.array();
        }

        /**
         * Appends to list, which the constructor has already initialized.
         */
        public void fromBytes(ByteBuffer bb) {
            int length = bb.getShort();
            for (int i = 0; i < length; i++) {
                int nameLength = bb.getShort();
                StringBuilder builder = new StringBuilder(nameLength);
                for (int j = 0; j < nameLength; j++)
                    builder.append(bb.getChar());

                String playerName = builder.toString();
                list.add(playerName);
            }
        }

        /**
         * For example, ["Al", "Bea"] gives 2 + 6 + 8 = 16 bytes.
         */
        public int size() {
            int nameSize = 0;
            for(String name : list) {
                nameSize += (name.length() * 2 + 2);
            }
            return 2 + nameSize;
        }
    }

    public static class PlayerConnected extends PlayerName{
        public PlayerConnected() {
        }

        public PlayerConnected(byte[] data) {
            super(data);
        }     
    }

    public static class ServerMessage extends PlayerName{
        public ServerMessage() {
        }

        public ServerMessage(byte[] data) {
            super(data);
        }     
    }

    public static class PlayerDisconnected extends PlayerName {
        public PlayerDisconnected() {
        }

        public PlayerDisconnected(byte[] data) {
            super(data);
        }       
    }

    /**
     * Body made of a name, then an int point count, then an x and y float for each point.
     */
    public static class PlayerAction extends PlayerName { 
        public List<CPoint> points;

        public PlayerAction() {
            points = new ArrayList<CPoint>();
        }

        /**
         * Does not delegate to super(data). That constructor would call this class's fromBytes
         * before this constructor body assigns points, and points.add would then hit null.
         */
        public PlayerAction(byte[] data) {
            points = new ArrayList<CPoint>();
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.BIG_ENDIAN);
            fromBytes(bb);
        }

        /**
         * The name must be read first to mirror toByte, which puts the name bytes in front of the
         * points.
         */
        public void fromBytes(ByteBuffer bb) {
            super.fromBytes(bb);

            int length = bb.getInt();
            for (int i = 0; i < length; i++) {
                CPoint point = new CPoint();
                point.fX = bb.getFloat();
                point.fY = bb.getFloat();           
                points.add(point);
            }
        }

        /**
         * For example, name "Al" with 3 points gives 6 + (24 + 4) = 34 bytes.
         */
        public int size() {
            return super.size() + (points.size() * 8 + 4);
        }

        /**
         * The points block is built on its own and then appended after the name bytes, so the wire
         * order is name, count, points.
         */
        public byte[] toByte() {
            byte[] pointBytes = null;

            ByteBuffer b = ByteBuffer.allocate(points.size() * 8 + 4);
            b.putInt(points.size());
            for(CPoint point : points) {
                b.putFloat(point.fX);
                b.putFloat(point.fY);
            }           
            pointBytes = b.array();            

            byte[] nameBytes = super.toByte();

            return mergeArrays(nameBytes, pointBytes);
        }
    }

    public static class PlayerWin extends PlayerName {
        public PlayerWin() {
        }

        public PlayerWin(byte[] data) {
            super(data);
        }       
    }

    /**
     * Body made of a name, one accepted byte and a short protocol version. The two fields are
     * package-private and are set by the connection factories.
     */
    public static class Connection extends PlayerName {
        boolean accepted;
        short protocolVersion;

        public Connection() {
        }

        /**
         * super(data) is safe here: the parent constructor calls the overridden fromBytes, which
         * fills accepted and protocolVersion. These fields have no initializers, so nothing resets
         * them after the parent constructor returns.
         */
        public Connection(byte[] data) {
            super(data);
        }

        /**
         * 1 byte for accepted plus 2 bytes for the version; with an empty name the total is 2 + 3
         * = 5 bytes.
         */
        public int size() {
            return super.size() + 1 + 2;
        }

        public void fromBytes(ByteBuffer bb) {
            super.fromBytes(bb);

            // Only the byte value 1 reads as true; any other value reads as false.
            accepted = bb.get() == 1;
            protocolVersion = bb.getShort();
        }

        public byte[] toByte() {
            byte[] acceptedVersionBytes = null;
            ByteBuffer b = ByteBuffer.allocate(1 + 2);
            b.put((byte)(accepted ? 0x01 : 0x00));
            b.putShort(protocolVersion);
            acceptedVersionBytes = b.array(); 

            byte[] nameBytes = super.toByte();

            return mergeArrays(nameBytes, acceptedVersionBytes);
        }
    }

    /**
     * Inherits the name layout through PlayerWin and appends two floats for the point to return
     * to.
     */
    public static class PlayerDead extends PlayerWin {
        public CPoint returnToPoint;

        public PlayerDead() {
            returnToPoint = new CPoint();
        }

        /**
         * For the same reason as PlayerAction, it parses here rather than through super(data).
         * returnToPoint is only assigned in this body, so fromBytes would otherwise dereference
         * null.
         */
        public PlayerDead(byte[] data) {
            returnToPoint = new CPoint();
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.BIG_ENDIAN);
            fromBytes(bb);
        }

        public void fromBytes(ByteBuffer bb) {
            super.fromBytes(bb);

            returnToPoint.fX = bb.getFloat();
            returnToPoint.fY = bb.getFloat();
        }

        /**
         * For example, "Bob" gives 8 + 8 = 16 bytes.
         */
        public int size() {
            return super.size() + 8;
        }

        public byte[] toByte() {
            byte[] pointBytes = null;

            ByteBuffer b = ByteBuffer.allocate(8);
            b.putFloat(returnToPoint.fX);
            b.putFloat(returnToPoint.fY);  
            pointBytes = b.array(); 

            byte[] nameBytes = super.toByte();

            return mergeArrays(nameBytes, pointBytes);
        }
    }

    public static final short PROTOCOL_VERSION = 1;
    /**
     * createPacket writes this value into the ident field of each header it builds.
     */
    public static final short HEAD_IDENT = 0x111;

    /**
     * body is untyped; packetToByte serializes it only if it implements SerializeByte.
     */
    public static class Packet {
        public Head head;
        public Object body;
    }

    /**
     * Copies array1 and then array2 into a new array of their combined length; neither argument
     * may be null.
     */
    public static byte[] mergeArrays(byte[] array1, byte[] array2) {
        byte[] joinedArray = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, joinedArray, 0, array1.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }

    /**
     * When body is null or does not implement SerializeByte, only the 7 header bytes are returned,
     * as for createGameStart. The header's bodyLength is not compared with the body bytes here.
     */
    public static byte[] packetToByte(Packet packet) {
        byte[] result = null;
        byte[] bodyBytes = null;
        byte[] headBytes = packet.head.toByte();

        if(packet.body instanceof SerializeByte) {
            SerializeByte body = ((SerializeByte)packet.body); 
            bodyBytes = body.toByte();
        }

        if(bodyBytes != null) result = mergeArrays(headBytes, bodyBytes);        
        else result = headBytes;

        return result;
    }

    /**
     * bodyLength is stored as given; every factory below passes body.size(), or 0 when there is no
     * body.
     */
    public static Packet createPacket(EAction action, int bodyLength, Object body) {
        Packet result = new Packet();
        result.head = new Head();
        result.head.ident = HEAD_IDENT;
        result.head.bodyLength = bodyLength;
        result.head.action = action.getAction();
        result.body = body;

        return result;
    }

    public static Packet createConnectionPacket(boolean accepted, short version, String name) {
        Connection body = new Connection();
        body.accepted = accepted;
        body.protocolVersion = version;
        body.name = name;
        return createPacket(EAction.CONNECT, body.size(), body);
    }

    /**
     * An empty name still encodes its 2-byte zero count, so the body is 5 bytes.
     */
    public static Packet createConnectionPacket(boolean accepted, short version) {
        Connection body = new Connection();
        body.accepted = accepted;
        body.protocolVersion = version;
        body.name = "";
        return createPacket(EAction.CONNECT, body.size(), body);
    }  

    public static Packet createPlayerActionPacket(String player, List<CPoint> points) {
        PlayerAction body = new PlayerAction();
        body.points = points;
        body.name = player;
        return createPacket(EAction.PLAYER_ACTION, body.size(), body);
    }

    public static Packet createReadyToPlay(String player) {
        ReadyToPlay body = new ReadyToPlay();
        body.name = player;
        return createPacket(EAction.READY_TO_PLAY, body.size(), body);

    }

    public static Packet createPlayerWinPacket(String player) {
        PlayerWin body = new PlayerWin();
        body.name = player;
        return createPacket(EAction.PLAYER_WIN, body.size(), body);
    }  

    public static Packet createPlayerDeadPacket(String player, CPoint returnPoint) {
        PlayerDead body = new PlayerDead();
        // Replaces the default point created by the constructor; its coordinates are read only
        // when toByte runs.
        body.returnToPoint = returnPoint;
        body.name = player;
        return createPacket(EAction.PLAYER_DEAD, body.size(), body);
    }  

    /**
     * A null list produces a CONNECTED_PLAYERS header with length 0 and no body. readPlayerList
     * returns null for that length without reading from the stream.
     */
    public static Packet createPlayerListPacket(List<String> playerList) {
        PlayerList body = null;
        int size = 0;
        if(playerList != null) {
            body = new PlayerList();
            body.list = playerList;
            size = body.size();
        }
        return createPacket(EAction.CONNECTED_PLAYERS, size, body);
    }  

    public static Packet createPlayerDisconnected(String player) {
        PlayerDisconnected body = new PlayerDisconnected();
        body.name = player;
        return createPacket(EAction.PLAYER_DISCONNECTED, body.size(), body);
    }  

    public static Packet createPlayerConnected(String player) {
        PlayerConnected body = new PlayerConnected();
        body.name = player;
        return createPacket(EAction.PLAYER_CONNECTED, body.size(), body);
    } 

    public static Packet createServerMessage(String message) {
        ServerMessage body = new ServerMessage();
        body.name = message;
        return createPacket(EAction.SERVER_MESSAGE, body.size(), body);
    } 

    public static Packet createGameStart() {
        // A header-only packet: length 0 and a null body, so packetToByte emits just 7 bytes.
        return createPacket(EAction.GAME_START, 0, null);
    }

    public static Packet createSyncronizeObjects(Map<String, CPoint> objects) {
        SyncronizeObjects body = new SyncronizeObjects();
        // Stores the caller's map reference and computes the header length from it at this point.
        body.objects = objects;
        return createPacket(EAction.SYNCRONIZE_OBJECTS, body.size(), body);
    }

    /**
     * Sends the whole buffer in one write call, so header and body go out together.
     */
    public static void write(BluetoothSocket btSocket, byte[] buffer) throws IOException {
        OutputStream outputStream = btSocket.getOutputStream();
        outputStream.write(buffer);     
    }
    public static void writePacket(BluetoothSocket btSocket, Packet packet) throws IOException {        
        byte[] buffer = packetToByte(packet);       
        write(btSocket, buffer);     
    }

    /**
     * Returns whatever one read call delivers, which can be fewer bytes than the buffer holds, or
     * -1 at end of stream.
     */
    public static int read(BluetoothSocket btSocket, byte[] buffer) throws IOException {
        InputStream inputStream = null;
        int bytesRead = 0;
        inputStream = btSocket.getInputStream();
        bytesRead = inputStream.read(buffer);

        return bytesRead;        
    }

    /**
     * Loops because InputStream.read can return fewer bytes than asked for, and it reads at most
     * 1024 bytes per call. For example, a length of 2500 takes reads of up to 1024, 1024 and 452
     * bytes. A length of 0 returns an empty array and a negative length returns null.
     */
    private static byte[] readBody(BluetoothSocket btSocket, int bodyLength) throws IOException {
        if(bodyLength < 0) return null;
        InputStream inputStream = btSocket.getInputStream();
        byte[] chunk = new byte[Math.min(bodyLength, 1024)];
        ByteArrayOutputStream body = new ByteArrayOutputStream(chunk.length);
        int remaining = bodyLength;
        while(remaining > 0) {
            int bytesRead = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            // A result of -1 means the stream ended before the body was complete; the partial data
            // is dropped and null is returned.
            if(bytesRead < 0) return null;
            body.write(chunk, 0, bytesRead);
            remaining -= bytesRead;
        }
        return body.toByteArray();
    }

    /**
     * Each read method first consumes exactly bodyLength bytes and then parses them. Any parse
     * exception, such as underflow when the body is shorter than its own count fields say, gives
     * null, but the bytes are already consumed, so the next readHead starts at the following
     * header. IOException from the stream is passed up.
     */
    public static PlayerAction readPlayerAction(BluetoothSocket btSocket, int bodyLength) throws IOException {
        PlayerAction action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new PlayerAction(buffer);
            } catch (Exception e) {}
        }
        return action;
    }  

    /**
     * A zero-length body becomes an empty array; parsing it underflows on the name count, so the
     * result is null.
     */
    public static PlayerWin readPlayerWin(BluetoothSocket btSocket, int bodyLength) throws IOException {
        PlayerWin action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new PlayerWin(buffer);
            } catch (Exception e) {}
        } 
        return action;
    }  

    /**
     * Parses the name first, then the 8 bytes of the return point.
     */
    public static PlayerDead readPlayerDead(BluetoothSocket btSocket, int bodyLength) throws IOException {
        PlayerDead action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new PlayerDead(buffer);
            } catch (Exception e) {}
        }
        return action;
    }  

    /**
     * The only reader that skips the stream when bodyLength is 0, which matches the header-only
     * packet from createPlayerListPacket.
     */
    public static PlayerList readPlayerList(BluetoothSocket btSocket, int bodyLength) throws IOException {
        PlayerList action = null;
        if(bodyLength > 0) {
            byte[] buffer = readBody(btSocket, bodyLength);
            if(buffer != null) {
                try {
                    action = new PlayerList(buffer);
                } catch (Exception e) {}
            }
        }
        return action;
    }  

    /**
     * Reads the name, then the accepted byte and the version; a body shorter than name + 3 bytes
     * gives null.
     */
    public static Connection readConnection(BluetoothSocket btSocket, int bodyLength) throws IOException {
        Connection action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new Connection(buffer);
            } catch (Exception e) {}
        }
        return action;
    }  

    public static PlayerConnected readPlayerConnected(BluetoothSocket btSocket, int bodyLength) throws IOException {
        PlayerConnected action = null;
        byte[] buffer = readBody(btSocket, bodyLength);

        if(buffer != null) {
            try {
                action = new PlayerConnected(buffer);
            } catch (Exception e) {}
        } 

        return action;
    }  

    public static PlayerDisconnected readPlayerDisconnected(BluetoothSocket btSocket, int bodyLength) throws IOException {
        PlayerDisconnected action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new PlayerDisconnected(buffer);
            } catch (Exception e) {}
        } 
        return action;
    }  

    public static ReadyToPlay readReadyToPlay(BluetoothSocket btSocket, int bodyLength) throws IOException {
        ReadyToPlay action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new ReadyToPlay(buffer);
            } catch (Exception e) {}
        }
        return action;
    }  

    /**
     * The entry count and each name length come from the body itself, so they must agree with
     * bodyLength or parsing underflows and returns null.
     */
    public static SyncronizeObjects readSyncronizeObjects(BluetoothSocket btSocket, int bodyLength) throws IOException {
        SyncronizeObjects action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new SyncronizeObjects(buffer);
            } catch (Exception e) {}
        }
        return action;
    }

    /**
     * The message text arrives in the inherited name field.
     */
    public static ServerMessage readServerMessage(BluetoothSocket btSocket, int bodyLength) throws IOException {
        ServerMessage action = null;
        byte[] buffer = readBody(btSocket, bodyLength);
        if(buffer != null) {
            try {
                action = new ServerMessage(buffer);
            } catch (Exception e) {}
        }
        return action;
    }

    /**
     * Reads until all 7 bytes have arrived, over as many read calls as the stream needs. End of
     * stream before that returns null.
     */
    public static Head readHead(BluetoothSocket btSocket) throws IOException {
        Head result = null;
        // Reuses readBody with the fixed header size, so a header that arrives split across
        // several Bluetooth reads is put back together.
        byte[] buffer = readBody(btSocket, Head.SIZE);
        if(buffer != null) { // Head -> SHORT ident, BYTE action, INT body length
            try {
                result = new Head(buffer);
            } catch (Exception e) {
            }
        } 
        // Null means the stream ended or parsing failed. The ident is returned as read and is not
        // compared with HEAD_IDENT here.
        return result;
    }
}
