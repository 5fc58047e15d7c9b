<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<form method="post" action="<<redirect>>">
<input type="hidden" name="eid" value="<<eid>>">
<input type="hidden" name="appid" value="<<appid>>">
<p><label>User <input type="text" name="user"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><button type="submit">Sign in</button></p>
</form>
</body>
</html>
