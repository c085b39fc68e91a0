package com.torvevio.cheb.hasni;

// Ordinal lookup tables for switches over the player enums
final class EnumSwitchMaps2
{
    static final int[] $SwitchMap$com$torvevio$cheb$hasni$PlaybackOrder = new int[ PlaybackOrder.values().length ];
    static final int[] $SwitchMap$com$torvevio$cheb$hasni$PlaylistStatus;
    static final int[] $SwitchMap$com$torvevio$cheb$hasni$PlayerState;
    static final int[] $SwitchMap$com$torvevio$cheb$hasni$RepeatMode;

    static 
    {
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlaybackOrder[ PlaybackOrder.SEQUENTIAL.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlaybackOrder[ PlaybackOrder.SHUFFLE.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        $SwitchMap$com$torvevio$cheb$hasni$PlaylistStatus = new int[ PlaylistStatus.values().length ];
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlaylistStatus[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlaylistStatus[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlaylistStatus[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
        }
        catch(NoSuchFieldError e) { }
        
        $SwitchMap$com$torvevio$cheb$hasni$PlayerState = new int[ PlayerState.values().length ];
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlayerState[ PlayerState.Preparing.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlayerState[ PlayerState.Stopped.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlayerState[ PlayerState.Playing.ordinal() ] = 3;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$PlayerState[ PlayerState.Paused.ordinal() ] = 4;
        }
        catch(NoSuchFieldError e) { }
        
        $SwitchMap$com$torvevio$cheb$hasni$RepeatMode = new int[ RepeatMode.values().length ];
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
        }
        catch(NoSuchFieldError e) { }
        
        try
        {
            $SwitchMap$com$torvevio$cheb$hasni$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
