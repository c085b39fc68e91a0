/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, so switches
 * over PlaybackOrder, PlaylistStatus, PlayerState and RepeatMode can use those numbers. Each table
 * is sized to its enum's values() and filled once in the static block; slots never assigned stay
 * 0.
 */
package com.torvevio.cheb.hasni;

// Ordinal lookup tables for switches over the player enums
final class EnumSwitchMaps2
{
    /**
     * Indexed by ordinal: the slot at SEQUENTIAL.ordinal() holds 1 and the slot at
     * SHUFFLE.ordinal() holds 2.
     */
    static final int[] PLAY_ORDER_MAP = new int[ PlaybackOrder.values().length ];
    static final int[] PLAYLIST_ERROR_MAP;
    static final int[] PLAYER_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static 
    {
        try
        {
            // Each entry sits in its own try so that a constant absent from the enum at run time
            // leaves only that slot at 0 instead of failing the class's static initialisation.
            PLAY_ORDER_MAP[ PlaybackOrder.SEQUENTIAL.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            PLAY_ORDER_MAP[ PlaybackOrder.SHUFFLE.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        PLAYLIST_ERROR_MAP = new int[ PlaylistStatus.values().length ];
        
        try
        {
            PLAYLIST_ERROR_MAP[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            PLAYLIST_ERROR_MAP[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            PLAYLIST_ERROR_MAP[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
        }
        catch(NoSuchFieldError e) { }
        
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in the order written here,
        // whatever their ordinals are.
        PLAYER_STATE_MAP = new int[ PlayerState.values().length ];
        
        try
        {
            PLAYER_STATE_MAP[ PlayerState.Preparing.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            PLAYER_STATE_MAP[ PlayerState.Stopped.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            PLAYER_STATE_MAP[ PlayerState.Playing.ordinal() ] = 3;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            PLAYER_STATE_MAP[ PlayerState.Paused.ordinal() ] = 4;
        }
        catch(NoSuchFieldError e) { }
        
        REPEAT_MODE_MAP = new int[ RepeatMode.values().length ];
        
        try
        {
            REPEAT_MODE_MAP[ RepeatMode.OFF.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            REPEAT_MODE_MAP[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            REPEAT_MODE_MAP[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
