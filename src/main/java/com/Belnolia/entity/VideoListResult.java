package com.Belnolia.entity;

import com.Player.Source.TVideoFile;

import java.io.Serializable;
import java.util.List;

/**
 * The recordings that a search found for one channel, handed between screens in an Intent.
 */
public class VideoListResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<TVideoFile> multiData;
}
