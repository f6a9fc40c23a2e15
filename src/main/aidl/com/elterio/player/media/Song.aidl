package com.elterio.player.media; parcelable Song;
