package info.done.nios4.script;

// TODO skeleton (issue 7)
public class Script {
}
