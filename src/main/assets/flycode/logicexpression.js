// Logic expressions (tag "0-LEcode"): `le:` conditions of the page protocols and the function
// permissions of the account.

// The functions that a logic expression may call; JsBridge (LogicParserImp) answers each call
// with a piece of script (e.g. a quoted date) that takes its place before the expression is run.
var __LE_FUNCTIONS = ["datetime", "date", "user", "day", "strlen", "uniqueid", "getvar"];

function __leArgs(text) {
    var args = [];
    var current = "";
    var quote = null;
    for (var i = 0; i < text.length; i++) {
        var c = text.charAt(i);
        if (quote) {
            if (c === quote) quote = null;
            current += c;
        } else if (c === "'" || c === '"') {
            quote = c;
            current += c;
        } else if (c === ",") {
            args.push(current.trim());
            current = "";
        } else {
            current += c;
        }
    }
    if (current.trim().length > 0) args.push(current.trim());
    return args;
}

function __leSubstitute(expression) {
    var pattern = new RegExp("\\b(" + __LE_FUNCTIONS.join("|") + ")\\s*\\(([^()]*)\\)", "g");
    return expression.replace(pattern, function (match, name, args) {
        var list = __leArgs(args);
        var value = list.length === 0 ? JsBridge.runJavaFunction(name)
            : JsBridge.runJavaFunctionWithParams(name, list);
        if (value === undefined || value === null) return "''";
        if (typeof value === "number" || typeof value === "boolean") return String(value);
        return String(value);
    });
}

function evalLogicalExpression(expression) {
    var value = eval(__leSubstitute(String(expression)));
    return value === undefined || value === null ? "" : String(value);
}

// category -> codes the account holds, e.g. "function" -> ["A01", "B02"]
// kept when the scripts are loaded again into the same engine (openOperation at the main screen)
var __lePermissions = this.__lePermissions || {};

function __leUnquote(text) {
    return String(text).replace(/'/g, "");
}

function permissionRegist(category, codes) {
    var list = [];
    for (var i = 0; i < codes.length; i++) list.push(__leUnquote(codes[i]));
    __lePermissions[__leUnquote(category)] = list;
    return "true";
}

function permissioncheck(category, code) {
    var list = __lePermissions[__leUnquote(category)] || [];
    return list.indexOf(__leUnquote(code)) >= 0 ? "true" : "false";
}
