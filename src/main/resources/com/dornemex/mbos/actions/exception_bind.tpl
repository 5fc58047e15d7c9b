<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title><<companyname>></title></head>
<body>
<h1><<companyname>></h1>
<p><<message>></p>
<form method="post" action="/mbos/auth/bind">
<input type="hidden" name="eid" value="<<eid>>">
<input type="hidden" name="ticket" value="<<ticket>>">
<input type="hidden" name="appid" value="<<appid>>">
<input type="hidden" name="code" value="<<code>>">
<input type="hidden" name="state" value="<<state>>">
<input type="hidden" name="authCode" value="<<authCode>>">
<input type="hidden" name="appKey" value="<<appKey>>">
<input type="hidden" name="agentid" value="<<agentid>>">
<input type="hidden" name="redirect" value="<<redirect>>">
<p><label>User <input type="text" name="user"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><button type="submit">OK</button></p>
</form>
</body>
</html>
