package tools;

/**
 * The HK app's build settings for the framework, registered in SingleManager at start.
 */
public class HkBuildConfigTools {
}
