package com.torletro.beautycircle.model;

/**
 * An ad row among the posts of a list.
 */
public class AdPost extends Post {
}
