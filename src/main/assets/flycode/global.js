// Global UI FlyCode (tag "0-global"): shared by the scripts of every page.
function __flyString(value) {
    return value === undefined || value === null ? "" : String(value);
}
