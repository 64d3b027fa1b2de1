package info.done.nios4.welcome;

/**
 * The database creation flow in a translucent activity (its theme is in the manifest).
 */
public class CreateDatabaseTransparentActivity extends CreateDatabaseActivity {
}
